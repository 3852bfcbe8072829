/*
 * Marks a registration reply; it declares no members, so all of its data comes from BaseResponse.
 */
package com.renvora.mpos.bean.response;

public class RegistResponse extends BaseResponse{
}
