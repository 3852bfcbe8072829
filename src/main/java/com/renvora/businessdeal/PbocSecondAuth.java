/*
 * Collects an issuer's reply for the second stage of a PBOC card transaction and packs it into a
 * byte string. Values are kept as hex strings with defaults and can be replaced through setters.
 * getTLVData then writes the authorization response code, the optional authorization code and the
 * authentication data, in that order.
 */
package com.renvora.businessdeal;

import com.mposinstrct.util.XGDByteUtils;

/**
 * Each value field pairs with the tag field above it; both are hex text, converted to bytes by
 * XGDByteUtils.hexString2ByteArray.
 */
public class PbocSecondAuth {
  //8A   卡片授权响应码(T	N:2)
  private final String authorizationResponseTag = "8a";
  //89   授权码(T	An:6)
  private final String authorizationCodeTag = "89";
  //71  发卡行脚本模板1 (8981) TLV格式(可能会有多条,有的卡没有此项,由服务器判断是否存在71 或72,如果没有就不用提供71 或72 )(T	var.TLV )
  private final String scriptTag1 = "71";
  //72  发卡行脚本模板2(可能会有多条,有的卡没有此项,由服务器判断是否存在71 or 72,如果没有就不用提供71 或72 ) (T	var.TLV)
  private final String scriptTag2 = "72";
  //91   发卡行认证数据全部(ARPC+认证码)(T B)
  private final String authenticateTag = "91";

  //8A   卡片授权响应码(T	N:2)
  private String authorizationResponse = "3030";
  //89   授权码(T	An:6)
  private String authorizationCode = "";
  //71  发卡行脚本模板1 (8981) TLV格式(可能会有多条,有的卡没有此项,由服务器判断是否存在71 或72,如果没有就不用提供71 或72 )(T	var.TLV )
  private String script1 = "";
  //72  发卡行脚本模板2(可能会有多条,有的卡没有此项,由服务器判断是否存在71 or 72,如果没有就不用提供71 或72 ) (T	var.TLV)
  private String script2 = "";
  //91   发卡行认证数据全部(ARPC+认证码)(T B)
  private String authenticate = "910AB8FFD0E6C054917E3030";

  /*
  8A   卡片授权响应码(T	N:2)
  89   授权码(T	An:6)
  71  发卡行脚本模板1 (8981) TLV格式(可能会有多条,有的卡没有此项,由服务器判断是否存在71 或72,如果没有就不用提供71 或72 )(T	var.TLV )
  72  发卡行脚本模板2(可能会有多条,有的卡没有此项,由服务器判断是否存在71 or 72,如果没有就不用提供71 或72 ) (T	var.TLV)
  91   发卡行认证数据全部(ARPC+认证码)(T B)
  */

  public PbocSecondAuth() {
    // Each assignment sets a field to itself, so a new instance keeps the declared defaults.
    this.authorizationResponse = authorizationResponse;
    this.authorizationCode = authorizationCode;
    this.script1 = script1;
    this.script2 = script2;
    this.authenticate = authenticate;
  }

  public String getAuthorizationResponse() {
    return authorizationResponse;
  }

  public void setAuthorizationResponse(String authorizationResponse) {
    this.authorizationResponse = authorizationResponse;
  }

  public String getAuthorizationCode() {
    return authorizationCode;
  }

  public void setAuthorizationCode(String authorizationCode) {
    this.authorizationCode = authorizationCode;
  }

  public String getAuthenticate() {
    return authenticate;
  }

  public void setAuthenticate(String authenticate) {
    // Drops the first four hex characters (two bytes) before storing. getTLVData appends the
    // stored value without adding a tag or length, so what remains is written verbatim. A null
    // argument, or one shorter than four characters, throws.
    this.authenticate = authenticate.substring(4);
  }

  public byte[] getTLVData() {
    // Fixed 1024-byte scratch buffer; output longer than that throws
    // ArrayIndexOutOfBoundsException.
    byte[] tmpData = new byte[1024];
    int len = 0;

    byte[] authorizationResponseTagData = XGDByteUtils.hexString2ByteArray(authorizationResponseTag);
    byte[] authorizationResponseData = XGDByteUtils.hexString2ByteArray(authorizationResponse);
    System.arraycopy(authorizationResponseTagData, 0, tmpData, len, authorizationResponseTagData.length);
    len += authorizationResponseTagData.length;
    // The length is a single byte holding the value's byte count, so the default 3030 gives 8A 02
    // 30 30. Lengths above 127 turn negative in the cast, and above 255 lose their high bits.
    tmpData[len++] = (byte) authorizationResponseData.length;
    System.arraycopy(authorizationResponseData, 0, tmpData, len, authorizationResponseData.length);
    len += authorizationResponseData.length;

    // An empty code leaves the 89 item out entirely. Six bytes such as 303030303030 add 89 06 plus
    // those bytes, eight in all.
    if (!authorizationCode.equals("")) {
      byte[] authorizationCodeTagData = XGDByteUtils.hexString2ByteArray(authorizationCodeTag);
      byte[] authorizationCodeData = XGDByteUtils.hexString2ByteArray(authorizationCode);
      System.arraycopy(authorizationCodeTagData, 0, tmpData, len, authorizationCodeTagData.length);
      len += authorizationCodeTagData.length;
      tmpData[len++] = (byte) authorizationCodeData.length;
      System.arraycopy(authorizationCodeData, 0, tmpData, len, authorizationCodeData.length);
      len += authorizationCodeData.length;
    }


    // The 24-character default adds 12 bytes, so an instance left at its defaults returns 16
    // bytes: 4 for the 8A item and 12 here.
    byte[] authenticateData = XGDByteUtils.hexString2ByteArray(authenticate);
    System.arraycopy(authenticateData, 0, tmpData, len, authenticateData.length);
    len += authenticateData.length;

    // Trims the buffer to the bytes actually written.
    byte[] data = new byte[len];
    System.arraycopy(tmpData, 0, data, 0, len);
    return data;
  }

  public String getScript1() {
    return script1;
  }

  public void setScript1(String script1) {
    this.script1 = script1;
  }

  public String getScript2() {
    return script2;
  }

  public void setScript2(String script2) {
    this.script2 = script2;
  }
}
