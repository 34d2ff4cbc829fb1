package com.lorririx.newsvideo.fragment.channel.model.bean;

/**
 * Marks a parsed server reply.
 */
public interface IData {
}
