/*
 * Response holder for an error code, an error message and a pdf string.
 */
package com.jaltedor.ecgtab;

public class GetReportHttpRes {
    public int errCode;
    public String errMsg;
    public String pdf;
}
