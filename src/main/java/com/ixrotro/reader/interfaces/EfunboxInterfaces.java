/*
 * Holds a nested callback type that tells its implementer of success or error, with no arguments.
 */
package com.ixrotro.reader.interfaces;

public class EfunboxInterfaces {
  //efunbox充值完成接口
  public interface getYFVipInterfaces {
    void success();

    void error();
  }


}
