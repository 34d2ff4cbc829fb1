/*
 * Stand-in for the QQ open SDK (com.tencent.tauth, not served): an error the QQ app reports.
 */
package com.tencent.tauth;

public class UiError {
}
