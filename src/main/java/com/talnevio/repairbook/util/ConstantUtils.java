/*
 * Holds a debug tag string and integer request codes. Every code currently has a distinct value.
 * The values are not in file order and are not contiguous, so a new code must be checked against
 * all existing values, not just the last one. Because these are compile-time constants, Java
 * inlines them into the classes that use them. Changing a value therefore needs those classes
 * recompiled as well.
 */
package com.talnevio.repairbook.util;

public class ConstantUtils {
    /**
     * 全局常量
     */
    public static final String DEBUG = "debug";

    // 车辆品牌列表
    public static final int GET_VEHICLE_BRAND_LIST = 6;
    // 车辆颜色列表
    public static final int GET_VEHICLE_COLOR_LIST = 7;
    // 登陆
    public static final int REQUEST_LOGIN = 1;
    // 车辆列表
    public static final int REQUEST_VEHICLE_LIST = 2;
    // 充值
    public static final int RECHARGE = 3;
    // 添加客户的联系人、获取信息、修改信息、更新维修历史数据维修人字段
    public static final int ADD_BUSINESS_LINKED_MAN = 4;
    // 获取客户详情
    public static final int GET_BUSINESS_INFO = 5;
    // 添加车辆、修改车辆
    public static final int ADD_OR_UPDATE_VEHICLE = 8;
    // 获取维修类型
    public static final int GET_REPAIR_TYPE = 9;
    //查询车牌区域详细信息
    public static final int REQUEST_VEHICLE_DETAIL = 20;
    //根据车牌判断车辆不存在
    public static final int GET_VEHICLE_LIST_TO_MESSAGE = 19;
    //查询当前登陆用户的洗车卡统计数据
    public static final int REQUEST_WASH_CARD_TOTAL = 18;
    //添加维修历史数据(维修时间、维修原因、备注、其它费用)
    public static final int ADD_OR_EDIT_REPAIR = 16;
    //车主维修历史列表数据(维修时间、维修原因、备注、其它费用)
    public static final int REPAIR_LIST = 21;
    //车主维修历史详情
    public static final int REPAIR_DETAIL = 22;
    //删除车主维修历史数据
    public static final int DELETE_REPAIR = 23;
    //消费/充值记录列表
    public static final int CONSUME_RECHARGE_LIST = 24;
    //客户联系人列表
    public static final int GET_BUSINESS_LINKED_MAN_LIST = 25;
    //删除客户的关联车辆分享信息
    public static final int DELETE_BUSINESS_LINKED_MAN = 32;
    /**
     * 33 and 34 follow the 32–41 block and carry no description here.
     */
    public static final int UPDATE_OR_REGISTER = 33;
    public static final int REQUEST_REGISTER = 34;
    //关联车辆获取已发送短信列表
    public static final int GET_HAD_SEND_MESSAGE_LIST = 35;
    //向车辆发送信息
    public static final int SEND_MESSAGE_TO_VEHICLE = 36;

    //根据车牌号查看车牌关联的车主信息
    public static final int GET_VEHICLE_DETAIL = 37;
    //根据车牌号删除车辆和客户之间的关联关系
    public static final int DELETE_LINK_MAN = 38;
    //获取验证码
    public static final int GET_VERIFICATION_CODE = 39;
    //根据车牌号删除车辆和客户之间的关联关系车辆
    public static final int DELETE_VEHICLE = 40;
    //根据车牌号删除车辆和客户之间的关联关系车辆，不跳转到信息页面
    public static final int DELETE_VEHICLE_NOT_TO_MESSAGE = 41;
    /**
     * 49 and 48 appear out of numeric order. The unused values are 10–15, 17, 26–31 and 42–47.
     */
    public static final int GET_VEHICLE_MAX_AREA = 49;
    public static final int DELETE_CONSUME_RECHARGE = 48;
    //每日新鲜事
    public static final int GET_NEWS_LIST = 50;

}
