package cn.norvavio.yunkit.api.account;

import cn.norvavio.yunkit.api.sign.AccountReqBuilder;
import cn.norvavio.yunkit.exception.YunException;

import org.json.JSONObject;

/**
 *
 * 用户信息接口，包含修改或更新用户的头像、昵称、地址等。
 *
 */
public class AccountUpdateApi extends AccountBaseApi {
    /**
     * 提交头像
     *
     * @param userId 用户ID
     * @param key    头像图片的key
     * @param height 要截取的区域高度
     * @param width  要截取的区域宽度
     * @param x      要截取的区域x坐标
     * @param y      要截取的区域y坐标
     * @return 提交成功后头像的路径
     */
    public String commitAvatar(String userId, String key, int height, int width, int x, int y) throws YunException {
        // Every method in this class uses the one-argument execute, so no retry flag is passed.
        AccountReqBuilder builder = create(2);
        // userId appears both in the path segment and in the userid body field. No WPS-Sid header
        // is sent.
        builder.addPath("/api/user/").addPath(userId);
        builder.addPath("/avatar");
        builder.addBody("userid", userId);
        // The crop rectangle starts at (x, y) with the given width and height. Note that the
        // signature takes height before width.
        builder.addBody("height", height);
        builder.addBody("width", width);
        builder.addBody("x", x);
        builder.addBody("y", y);
        builder.addBody("key", key);
        JSONObject json = execute(builder);
        // This returns "" when the reply has no pic.
        return json.optString("pic");
    }

    /**
     * 更新用户昵称
     *
     * @param sid      用户令牌
     * @param nickname 用户昵称
     */
    public void updateUserNickName(String sid, String nickname) throws YunException {
        AccountReqBuilder builder = create(2);
        // Several methods post to /api/v3/mine, and each sends only its own fields.
        builder.addPath("/api/v3/mine");
        builder.addBody("nickname", nickname);
        builder.addHeader("WPS-Sid", sid);
        execute(builder);
    }

    /**
     * 更改地址信息
     *
     * @param sid          用户令牌
     * @param contactPhone 联系电话
     * @param postal       邮编
     * @param contactName  联系人
     * @param address      地址
     */
    public void updateAddressInfo(String sid, String contactPhone, String postal,
                                  String contactName, String address) throws YunException {
        AccountReqBuilder builder = create(2);
        builder.addPath("/api/v3/mine");
        // All four address fields are sent on every call, even when null.
        builder.addBody("contact_phone", contactPhone);
        builder.addBody("postal", postal);
        builder.addBody("contact_name", contactName);
        builder.addBody("address", address);
        builder.addHeader("WPS-Sid", sid);
        execute(builder);
    }

    /**
     * 更新用户性别
     *
     * @param sid 用户令牌
     * @param sex 性别
     */
    public void updateGender(String sid, String sex) throws YunException {
        AccountReqBuilder builder = create(2);
        builder.addPath("/api/v3/mine");
        builder.addHeader("WPS-Sid", sid);
        builder.addBody("sex", sex);
        execute(builder);
    }

    /**
     * 更新用户工作与爱好
     *
     * @param sid      用户令牌
     * @param jobTitle 职业
     * @param job      工作
     * @param hobbies  爱好
     */
    public void updateJobHobbies(String sid, String jobTitle, String job,
                                 String hobbies) throws YunException {
        AccountReqBuilder builder = create(2);
        builder.addPath("/api/v3/mine");
        builder.addHeader("WPS-Sid", sid);
        builder.addBody("job_title", jobTitle);
        builder.addBody("job", job);
        builder.addBody("hobbies", hobbies);
        execute(builder);
    }

    /**
     * 更新用户生日
     *
     * @param sid       用户令牌
     * @param birthDate 生日
     */
    public void updateBirthday(String sid, long birthDate) throws YunException {
        AccountReqBuilder builder = create(2);
        builder.addPath("/api/v3/mine");
        builder.addHeader("WPS-Sid", sid);
        // The long is sent as is under birth_time.
        builder.addBody("birth_time", birthDate);
        execute(builder);
    }
}
