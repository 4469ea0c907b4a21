/*
 * Holds the server base address and the endpoint URLs, plus a few shared identifiers. IP reads the
 * sewercover.server system property and falls back to a built-in address when the property is not
 * set.
 */
package symevan.cn.SewerCover;

/**
 * Every URL is built from IP once, when the class loads, so the property must be set before
 * Constants is first used.
 */
public class Constants {


    /**服务器地址，可由系统属性 sewercover.server 设置*/
    public static final String IP = System.getProperty("sewercover.server", "http://203.0.113.10:8081");

    /**登录*/
    public static final String LOGIN = IP + "/smartCover/appWelcome/login.do?";

    /**修改密码*/
    public static final String UPDATE_PSD = IP +"/smartCover/appWorker/updatePsd.do?";

    /**退出登录*/
    public static final String LOGIN_OUT = IP + "/smartCover/appWelcome/loginout.do";

    /**获取井盖列表*/
    public static final String GET_LIST = IP + "/smartCover/appCoverNode/getList.do";

    /**处理后完成，或者处理后未解决*/
    public static final String UPDATE_HANDLE_COMPLETE = IP + "/smartCover/appCoverNode/updateHandleComplete.do" ;

    /**取消处理*/
    public static final String UPDATE_HANDLE_CANCEL = IP + "/smartCover/appCoverNode/updateHandleCancel.do";

    /**处理中进度*/
    public static final String UPDATE_HANDLE_PROGRESS = IP + "/smartCover/appCoverNode/updateHandleProgress.do";


    public static final int NOR_VALUE = 12354;
    public static final int EXC_VALUE = 61485;
    public static final String SEWER_VALUE = "symevan.cn.SewerCover.SEWER_VALUE";
    public static final int HANDLER_VALUE = 56547;

}
