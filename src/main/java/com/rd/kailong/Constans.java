/*
 * Builds every page address the app loads from one base address, so changing web_ip moves the
 * home, login, order, detail and download pages together.
 */
package com.rd.kailong;

/**
 * web网址常量
 */

public class Constans {

    public static final String web_ip = "https://mall.example/";
    public static final String web_site = web_ip + "Index/Index?first=1";
    public static final String jump_web_site = web_ip + "Login/DefaultLogin?";
    public static final String web_order_list = web_ip + "Order/List";
    public static final String payResp = web_ip + "Order/Detail?OrderNo=";
    public static final String apk_download = web_ip + "webapi/DownloadAPP";

}
