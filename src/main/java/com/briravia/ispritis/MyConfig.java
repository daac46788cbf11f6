/*
 * Central holder of the string settings shared across the app: payment app ids, SharedPreferences
 * key names, and everything needed to address the backend API. Each nested static class only
 * groups names; nothing is instantiated and there is no logic, so callers read fields directly, as
 * in MyConfig.NetWorkRequest.METHOD_LOGIN. None of the fields are final, so they are not
 * compile-time constants and are not inlined into callers. Any assignment at runtime changes the
 * value every later reader sees. The NetWorkRequest group pairs one base URL, a version string and
 * a key with one relative path per server action.
 */
package com.briravia.ispritis;

/**
 * 存放配置参数
 */
public class MyConfig {

    /***
     * 开发过程中用到的常量
     *
     */
    public static class Constant {
        //wx常量
        public static String WX_APPID = "YOUR_WX_APPID";                            //appid
        /**
         * Stored like WX_APPID as a plain static string with no validation here; the two Wx values
         * are separate fields and nothing in this class ties them together.
         */
        public static String WX_PARTNERID = "YOUR_WX_PARTNERID";                    //partnerid


        //阿里常量
        public static String ALI_APPID = "YOUR_ALI_APPID";                          //appid
    }

    /**
     * SharePreference 使用到的key
     */
    public static class SPConfigKey {
        /**
         * SharedPreferences keys are case-sensitive, so this key is exactly IsLogin with a capital
         * I, unlike the lowercase keys below; reading or writing with a differently cased string
         * touches a different entry.
         */
        public static String isLogin = "IsLogin";
        /**
         * Changing this key string after release would leave tokens already saved on devices under
         * the old key unreachable, because lookups would then use the new name.
         */
        public static String token = "token";
        /**
         * Keys only name entries; the type stored under each is decided by whichever code calls
         * put and get, so both sides must use the same type for the same key or the read fails.
         */
        public static String WX_ORDER  = "wx_order";             //微信支付 订单号
        /**
         * Renaming any of these key values orphans data already saved under the old name, so treat
         * them as fixed once shipped.
         */
        public static String PAY_ISADDRESS  = "pay_isaddress";   //保存 订单支付地址是否完善的状态
    }

    /**
     * Paths below are relative and follow a three-part Module/Controller/action form, for example
     * Common/Pub/getStartPage. Some fields share a value: METHOD_COLLECTWINE and
     * METHOD_ADDWINECOLLECTION are both Common/Pub/addWineCollection, so editing one leaves the
     * other on the old path. METHOD_DRINKMARK differs from METHOD_MYWINEARK only by the _1_1
     * suffix on the action name, so the two are easy to confuse when editing.
     */
    public static class NetWorkRequest {

        /**
         * Kept as text rather than a number, so "1.1" and "1.10" are different values even though
         * they read alike numerically; compare it as a string.
         */
        public static String version = "1.1";
        /**
         * The base has no trailing slash and none of the METHOD_ paths start with one, so a
         * separator is needed when joining them, as in apiUrl + "/" + METHOD_LOGIN.
         */
        public static String apiUrl = "http://api.example/Pub";

        /**
         * As a public static non-final field, this key can be read from any class, and any
         * assignment replaces it for every later reader.
         */
        public static String encryptKey = "YOUR_SIGN_SECRET";

        //具体请求方法

        //获取启动页
        public static String METHOD_GETSTARTPAGE = "Common/Pub/getStartPage";

        //登录接口
        public static String METHOD_LOGIN = "User/AppUser/login";


        //获取验证码
        public static String METHOD_SENDSECURITYCODE = "Common/Sms/sendCode";

        //校验验证码
        public static String METHOD_CHECKVALIDATIONCODE = "User/AppUser/validationCode";

        //获取令牌
        public static String METHOD_GETPUBLICUPLOADTOKEN = "Common/Pub/getPublicUploadToken";

        //用户注册
        public static String METHOD_REGISTER = "User/AppUser/reg";

        //改密码
        public static String METHOD_CHANGEPASSWORD = "User/AppUser/changePassword";

        //修改昵称
        public static String METHOD_CHANGENICKNAME = "User/AppUser/modifyNickname";

        //修改头像
        public static String METHOD_CHANGEHEADIMAGE = "User/AppUser/modifyHeadImage";
        //获取首页列表
        public static String METHOD_GETHOMELIST = "Wine/Data/getHomeList";
        //获取资讯首页列表
        public static String METHOD_GETHOMEPAGELIST = "Information/Home/getHomeList";

        //获取首页活动
        public static String METHOD_GETHOMEPAGEACTIVITYLIST = "Activity/Activity/homeActivityList";
        //获取酒优圈初始数据
        public static String METHOD_JIUYOUQUAN = "Information/Circle/getCircleList";


        //获取酒的详情
        public static String METHOD_GETWINEINFO = "Wine/Data/getWineInfo";
        //获取文章详情
        public static String METHOD_GETARTICLEDETAILS = "Information/Home/getInformationAndCircleArticleDetails";
        //点赞接口
        public static String METHOD_DIANZANARTICLE = "Common/Pub/addInformationAndCircleAndActivityLike";
        //酒的点赞接口
        public static String METHOD_DIANZANWINE = "Common/Pub/addWineLike";
        //文章的收藏接口
        public static String METHOD_COLLECTARTICLE = "Common/Pub/addInformationAndCircleAndActivityCollection";
        //酒的收藏接口
        public static String METHOD_COLLECTWINE = "Common/Pub/addWineCollection";
        //发表博客
        public static  String METHOD_PUBLISHARTICLE = "Information/Circle/addCircleContent";
        //获取酒得分类
        public static String METHOD_GETCLASSIFY = "Wine/Data/getClassify";
        //获取每一类酒得列表
        public static String METHOD_GETWINELIST = "Wine/Data/getWineList";
        //推荐榜
        public static String METHOD_GETRECOMMENDEDLIST = "Wine/Data/getRecommendedList";

        //我的博客接口
        public static String METHOD_GETMYBLOG = "User/AppUser/myBlog";

        //所有博客接口
        public static String METHOD_GETALLBLOG = "User/AppUser/allBlog";
        //活动详情
        public static String METHOD_GETACTIVITYINFO = "Activity/Activity/activityInfo";

        //签到接口
        public static String METHOD_QIANDAO = "User/UserOther/qiandao";


        //获取个人信息
        public static String METHOD_GETCUSTOMERINFO = "User/AppUser/getCustomerInfo";

        //第三方登陆
        public static String METHOD_LOGIN_OTHERPLATFORM = "User/AppUser/isRegByOpenid";

        //文章评论
        public static String METHOD_ADDARTICLECOMMENT = "Common/Pub/addInformationAndCircleAndActivityComment";

        //活动下单
        public static String METHOD_BUYACTIVITYORDER = "Activity/UserOrder/buyActivityOrder";
        //搜索
        public static String METHOD_CIRCLESEARCH = "Information/Circle/search";
        //搜索页面得初始数据
        public static String METHOD_GETSEARCHHOME = "Common/Pub/getSearchHome";
        //点击标签搜索接口
        public static String METHOD_SEARCHUPTAG = "Common/Pub/searchUpTag";
        //直接搜索的接口
        public static String METHOD_SEARCHALL = "Common/Pub/search";
        //返回标签，点击搜索接口
        public static String METHOD_SEARCHDOWNTAG = "Common/Pub/searchDownTag";

        //品牌，场合，口味酒列表
        public static String METHOD_GETBRANDWINELIST = "Wine/Data/getBrandWineList";

        //我的收藏
        public static String METHOD_MYCOLLECTION = "User/AppUser/myCollection";

        // 删除博客
        public static String METHOD_DELMYBLOG = "User/AppUser/delMyBlog";

        //获取提醒
        public static String METHOD_GETREMIND = "User/AppUser/getRemind";

        //增加提醒
        public static String METHOD_ADDREMIND = "User/AppUser/addRemind";

        //更新提醒
        public static String METHOD_UPDATEREMIND = "User/AppUser/updateRemind";

        //支付接口
        public static String METHOD_GETPAYVOUCHER = "Activity/UserOrder/getPayVoucher";

        //获取我的收货地址
        public static String METHOD_GETMYADDRESS = "User/UserOther/myAddress";

        //删除我的收货地址
        public static String METHOD_DELADDRESS = "User/UserOther/delAddress";

        //设置默认收货地址
        public static String METHOD_SETDEFAULTADDRESS = "User/UserOther/setmMyAddressDefault";
        //添加修改收货地址
        public static String METHOD_MANAGEADDRESS = "User/UserOther/manageAddress";

        //发送验证码
        public static String METHOD_SENDADDRESSCODE = "Common/Sms/sendAddressCode";

        //会员卡验证
        public static String METHOD_VALIDATIONVIPCODE = "User/AppUser/validationVipCode";

        //绑定手机
        public static String METHOD_BINDINGMOBLIE = "User/UserOther/bindingMoblie";

        //是否绑定手机
        public static String METHOD_ISMOBILE = "User/UserOther/isMobile";

        //获取快捷支付
        public static String METHOD_GETBINDINGQUICK = "User/UserOther/getbindingQuick";

        //绑定快捷支付
        public static String METHOD_BINDINGQUICK = "User/UserOther/bindingQuick";

        //获取我的订单
        public static String METHOD_GETMYACTIVITY = "Activity/UserOrder/getMyActivity";

        //获取订单详情
        public static String METHOD_GETMYACTIVITYINFO = "Activity/UserOrder/getMyActivityInfo";

        //确认到货
        public static String METHOD_CONFIRMORDER = "Activity/UserOrder/confirmOrder";
        //收藏酒
        public static String METHOD_ADDWINECOLLECTION = "Common/Pub/addWineCollection";

        //酒评论
        public static String METHOD_ADDWINECOMMENT = "Common/Pub/addWineComment";

        //获取我的活动订单编号
        public static String METHOD_GETMYACTIVITYINFONUMBER = "Activity/UserOrder/getMyActivityInfoNumber";

        //文章评论列表
        public static String METHOD_GETINFORMATIONANDCIRCLEANDACTIVITYSINGLECOMMENT = "Common/Pub/getInformationAndCircleAndActivitySingleComment";

        //评论列表
        public static String METHOD_GETWINESINGLECOMMENT = "Common/Pub/getWineSingleComment";
        //文章举报
        public static String METHOD_ADDINFORMATIONANDCIRCLEANDACTIVITYREPORT = "Common/Pub/addInformationAndCircleAndActivityReport";
        //酒举报
        public static String METHOD_ADDWINEREPORT = "Common/Pub/addWineReport";

        //忘记密码
        public static String METHOD_FORGOTPASSWORD = "User/AppUser/forgotPassword";

        //检查更新
        public static String METHOD_GETANDROIDUPGRADE = "Common/Other/getAndroidUpgrade";

        //反馈
        public static String METHOD_FEEDBACK = "User/AppUser/feedback";

        //提交devicetoken
        public static String METHOD_ADDDEVICETOKEN = "Common/Pub/addDeviceToken";

        //我的系统通知列表
        public static String METHOD_MYSYSTEMINFORMS = "User/AppUser/mySystemInforms";

        //删除提醒接口
        public static String METHOD_DELREMIND = "User/AppUser/delRemind";

        //删除我的通知列表
        public static String METHOD_DELMYINFORMS = "User/AppUser/delMyInforms";

        //我的话题点赞记录
        public static String METHOD_MYLIKEINFORMS = "User/AppUser/myLikeInforms";

        //我的话题评论记录
        public static String METHOD_MYCOMMENTINFORMS = "User/AppUser/myCommentInforms";

        //参加我的活动列表
        public static String METHOD_GETPARTICIPATELIST = "Activity/Activity/getParticipateList";

        //我的酒柜
        public static String METHOD_MYWINEARK = "User/AppUser/myWineArk";

        //饮用我的酒柜里面的酒
        public static String METHOD_DRINKMARK = "User/AppUser/myWineArk_1_1";
    }
}
