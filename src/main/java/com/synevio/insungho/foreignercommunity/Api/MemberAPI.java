/*
 * Holds the member endpoint addresses, each built by appending a path to this class's own
 * BASE_URL.
 */
package com.synevio.insungho.foreignercommunity.Api;

public class MemberAPI {

    public static final String BASE_URL = "http://203.0.113.10:3001/";

    public static final String CHECK_JOIN = BASE_URL + "member/check_join";
    public static final String GET_USER_PK = BASE_URL + "member/get_user_pk";
    public static final String CHECK_TYPE = BASE_URL + "member/check_type";
}
