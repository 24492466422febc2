/*
 * Holds the server endpoint URLs as string constants. Every endpoint is HOST_SERVER with a
 * controller/action path appended. For example, LOGIN is HOST_SERVER followed by
 * /LoginManage/CheckLogin. HOST and HOST_SERVER are separate literals, not derived from each
 * other, so moving the server means editing both.
 */
package com.talnevio.repairbook.data;

public class API {

    public static final String HOST = "http://app.carbook.example";
    /**
     * Base for every endpoint below; changing it redirects all of them at once.
     */
    public static final String HOST_SERVER = "http://app.carbook.example/APP";
    /**
     * Login and verification endpoints live under the LoginManage controller.
     */
    public static final String LOGIN = HOST_SERVER + "/LoginManage/CheckLogin";
    public static final String GET_VERIFICATION_CODE = HOST_SERVER + "/LoginManage/SendVerificationCode";
    /**
     * Registration goes through the BusinessManage add action, not LoginManage.
     */
    public static final String REGISTER = HOST_SERVER + "/BusinessManage/AddBusiness";
    /**
     * The two password endpoints hit different actions: ChangePWD here and UpdatePWD for the
     * login-flow variant below.
     */
    public static final String UPDATE_PASSWORD = HOST_SERVER + "/SystemManage/ChangePWD";
    public static final String UPDATE_PASSWORD_FROM_LOGIN = HOST_SERVER + "/SystemManage/UpdatePWD";
    public static final String ADD_VEHICLE = HOST_SERVER + "/VehicleManage/AddVehicle";
    public static final String GET_VEHICLE_LIST = HOST_SERVER + "/VehicleManage/GetVehicleList";
    public static final String GET_VEHICLE_BRAND_LIST = HOST_SERVER + "/VehicleManage/GetVehicleBrand";
    public static final String GET_VEHICLE_COLOR_LIST = HOST_SERVER + "/VehicleManage/GetVehicleColor";
    public static final String GET_VEHICLE_MAX_AREA = HOST_SERVER + "/VehicleManage/GetVehicleMaxCount";
    /**
     * Despite the constant's name, this targets GetVerificationCode, a different action from
     * SendVerificationCode used above.
     */
    public static final String FIND_PASSWORD = HOST_SERVER + "/LoginManage/GetVerificationCode";
    public static final String REPAIR_LIST = HOST_SERVER + "/MaintainManage/GetMaintainList";
    /**
     * Vehicle detail is fetched through the EditVehicleList action; keep the path as the server
     * names it.
     */
    public static final String GET_VEHICLE_DETAIL = HOST_SERVER + "/VehicleManage/EditVehicleList";
    public static final String ADD_LINK_MAN = HOST_SERVER + "/BusinessLinkMan/Add";
    public static final String GET_BUSINESS_LINKED_MAN_LIST = HOST_SERVER + "/BusinessLinkMan/GetBusinessLinkManList";
    public static final String DELETE_LINK_MAN = HOST_SERVER + "/BusinessLinkMan/Delete";
    /**
     * Repair, or maintain, endpoints all sit under MaintainManage.
     */
    public static final String REPAIR_TYPE = HOST_SERVER + "/MaintainManage/GetMaintainType";
    public static final String DELETE_VEHICLE  = HOST_SERVER + "/VehicleManage/DeleteVehicle";
    public static final String UPDATE_VEHICLE = HOST_SERVER + "/VehicleManage/EditVehicle";
    public static final String ADD_REPAIR = HOST_SERVER + "/MaintainManage/AddMaintain";
    public static final String UPDATE_REPAIR = HOST_SERVER + "/MaintainManage/EditMaintain";
    public static final String DELETE_REPAIR = HOST_SERVER + "/MaintainManage/DeleteMaintain";
    /**
     * Repair detail uses the EditMaintainIndex action rather than a Get-style name.
     */
    public static final String REPAIR_DETAIL = HOST_SERVER + "/MaintainManage/EditMaintainIndex";
    public static final String INCOME_TOTAL = HOST_SERVER + "/StatisticsManage/GetMaintainTotal";
    /**
     * Wash-card endpoints use the CarWasRecord controller segment, which must match the server
     * exactly.
     */
    public static final String ADD_CONSUME_RECHARGE = HOST_SERVER + "/CarWasRecord/CarWashRecharge";
    public static final String CONSUME_RECHARGE_LIST = HOST_SERVER + "/CarWasRecord/GetCarWashConsume";
    public static final String DELETE_CONSUME_RECHARGE = HOST_SERVER + "/CarWasRecord/DeleteCarWash";
    /**
     * Statistics totals for income, wash cards and vehicles share the StatisticsManage controller.
     */
    public static final String WASH_CARD_TOTAL = HOST_SERVER + "/StatisticsManage/GetCarWashTotal";
    public static final String INCOME_TOTAL_VEHICLE = HOST_SERVER + "/StatisticsManage/GetVehicleTotal";
    /**
     * Message endpoints have their own vehicle list and delete actions, separate from
     * VehicleManage.
     */
    public static final String GET_VEHICLE_LIST_TO_MESSAGE = HOST_SERVER + "/Message/GetVehicleList";
    public static final String SEND_MESSAGE_TO_VEHICLE = HOST_SERVER + "/Message/SendMessage";
    public static final String GET_HAD_SEND_MESSAGE_LIST = HOST_SERVER + "/Message/GetSendMessageList";
     public static final String DELETE_VEHICLE_NOT_TO_MESSAGE = HOST_SERVER + "/Message/DeleteVehicle";
    public static final String GET_BUSINESS = HOST_SERVER + "/BusinessManage/GetCurrentBusiness";
    /**
     * The news list is the only NewsManage endpoint.
     */
    public static final String GET_NEWS_LIST = HOST_SERVER + "/NewsManage/GetNewsList";
}
