/*
 * Parsed apprentice ranking response. The top-level values are kept as the strings received from
 * the server, and result holds the rows. toString is used for logging.
 */
package com.lorririx.newsvideo.activity.apprentice.repository.model;

import com.lorririx.newsvideo.fragment.channel.model.bean.IData;

import java.util.List;

//收徒排行榜数据结构
public final class ApprenticeResponse implements IData {

  public String status;
  public String msg;
  public String requestId;
  public String screen;
  public String count;
  public String finish;
  public List<ApprenticeItem> result;

  @Override
  public final String toString() {
    return "TuDiInfo{" +
        "status='" + status + '\'' +
        ", msg='" + msg + '\'' +
        ", requestid='" + requestId + '\'' +
        ", count='" + count + '\'' +
        ", screen='" + screen + '\'' +
        ", finish='" + finish + '\'' +
        ", result=" + result +
        '}';
  }

  /**
   * One ranking row; the contribution is stored as received, as text.
   */
  public static final class ApprenticeItem {
    public String username;
    public String userImg;
    public String devoteGolds;
  }
}
