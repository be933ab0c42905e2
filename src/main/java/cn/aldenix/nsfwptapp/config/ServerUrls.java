package cn.aldenix.nsfwptapp.config;

/**
 * The backend's endpoints, each built on serverUrl at call time, so changing serverUrl (tests,
 * the start command) redirects every request.
 */
public class ServerUrls {
    /** The backend's base URL. */
    public static String serverUrl = "http://localhost:8080";

    private static final ServerUrls INSTANCE = new ServerUrls();

    private ServerUrls() {
    }

    public static ServerUrls getInstance() {
        return INSTANCE;
    }

    /** The user's taxpayers with their bound flags. */
    public String taxpayerInfoListUrl() {
        return serverUrl + "/api/taxpayer/list";
    }

    /** Binds (bdbz=Y) or unbinds (bdbz=N) a taxpayer. */
    public String taxpayerBdbzUrl() {
        return serverUrl + "/api/taxpayer/bdbz";
    }

    /** Adds (action=add) or syncs (action=update) a taxpayer. */
    public String getTaxpayerManageUrl() {
        return serverUrl + "/api/taxpayer/manage";
    }

    /** Counts a view of a pushed message (msgId). */
    public String browseNumberUrl() {
        return serverUrl + "/api/message/browse";
    }

    /** Checks a real name against an id card (name, idCard). */
    public String realNameVerifyUrl() {
        return serverUrl + "/api/user/realname/verify";
    }

    /** Submits the user's real name and id card (name, idCard). */
    public String realNameSubmitUrl() {
        return serverUrl + "/api/user/realname/submit";
    }

    /** Web page that forwards by linkNum. */
    public String forwardUrl() {
        return serverUrl + "/views/forward.html";
    }

    /** Counts a click on a tool. */
    public String toolClickStatisticsUrl() {
        return serverUrl + "/api/tool/click";
    }

    /** Password login (cellphone, password). */
    public String loginUrl() {
        return serverUrl + "/api/user/login";
    }

    /** Login again with the session token (cellphone, token). */
    public String tokenLoginUrl() {
        return serverUrl + "/api/user/tokenLogin";
    }

    /** Binds (bind=Y, openid) or unbinds (bind=N) a QQ / WeChat account (platform qq|wechat). */
    public String bindThirdAccountUrl() {
        return serverUrl + "/api/user/bindThird";
    }

    /** Changes the password (oldPassword, newPassword). */
    public String changePasswordUrl() {
        return serverUrl + "/api/user/changePassword";
    }

    /** The user's collected pages. */
    public String collectionListUrl() {
        return serverUrl + "/api/user/collections";
    }

    /** The user's collection, attention and fans counts. */
    public String userCountsUrl() {
        return serverUrl + "/api/user/counts";
    }

    /** One bank loan product (id). */
    public String bankInfoByIdUrl() {
        return serverUrl + "/api/loan/bank";
    }

    /** The bank loan products of a city (cityCode). */
    public String bankInfoListUrl() {
        return serverUrl + "/api/loan/banks";
    }

    /** Applies for a loan. */
    public String addSyhdOrderUrl() {
        return serverUrl + "/api/loan/order/add";
    }

    /** The user's loan orders (page). */
    public String getTaxLoanListUrl() {
        return serverUrl + "/api/loan/orders";
    }

    /** One loan order (bh). */
    public String getTaxLoanDetailUrl() {
        return serverUrl + "/api/loan/order";
    }

    /** Acts on a loan order (bh; action 2 = cancel). */
    public String getTaxLoanOperateUrl() {
        return serverUrl + "/api/loan/order/operate";
    }

    /** The newest app version against ours (versionCode). */
    public String versionUrl() {
        return serverUrl + "/api/app/version";
    }

    /** The splash advert: its image URL and display time in seconds. */
    public String advertUrl() {
        return serverUrl + "/api/app/advert";
    }
}
