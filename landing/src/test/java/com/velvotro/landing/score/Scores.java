package com.velvotro.landing.score;

import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.helper.ApplicationConfigHelper;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.entity.Clazz;
import com.velvotro.landing.entity.ClazzMember;
import com.velvotro.landing.entity.LoginUser;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.enums.UserType;
import com.velvotro.landing.model.LoginModel;
import com.velvotro.landing.utils.HttpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** A signed-in teacher with a class on the stub server, whose students are stored the way the app stores class members. */
final class Scores {

    static long teacherWithClass(StubServer server, String base, String phone, String... students) {
        System.setProperty("ocr.url", base + "/ocr/");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("type", 1);
        HttpUtils.requestURLPost(base + "/mp/login/getSmsCode.htm", params, false, "");
        String code = null;
        for (JSONObject row : server.store.smsCodes) {
            code = phone.equals(row.getString("phone")) ? row.getString("code") : code;
        }
        LoginUser user = new LoginUser();
        user.setPhone(phone);
        new LoginModel(RuntimeEnvironment.getApplication(), 1, DBManager.getWebsiteConfigDaoAdapter().getWebSiteConfig("000000"),
                user, null, false, code, false, false).requestLogin();
        user.setRegionId("000000");
        user.setAutoLogin(true);
        DBManager.getLoginUserDaoAdapter().addLoginUser(user);
        LoginedUser me = ApplicationConfigHelper.getLastLoginedUserInfo();

        params.clear();
        params.put("name", "一年级1班");
        params.put("subjectId", "1");
        params.put("slName", "实验小学");
        params.put("rName", "北京");
        JSONObject data = JSONObject.parseObject(HttpUtils.requestURLPost(base + "/mp/class/addClass.htm", params, false, ""))
                .getJSONObject("data");
        Clazz clazz = new Clazz();
        clazz.setClassId(data.getLongValue("cId"));
        clazz.setPId(data.getLongValue("pId"));
        clazz.setOwnerId(me.getLdUserId());
        clazz.setUserType(me.getUserType().getValue());
        clazz.setClassName("一年级1班");
        clazz.setManagerId(me.getLdUserId());
        clazz.setManagerPid(data.getLongValue("pId"));
        DBManager.getClazzDao().addClazz(me.getLdUserId(), me.getUserType().getValue(), Collections.singletonList(clazz));
        List<ClazzMember> members = new ArrayList<ClazzMember>();
        for (String name : students) {
            ClazzMember s = new ClazzMember();
            s.setClassId(clazz.getClassId());
            s.setPid(members.size() + 1);
            s.setName(name);
            s.setUserType(UserType.STUDENT.getValue());
            members.add(s);
        }
        DBManager.getClazzMemberDao().addBatch(clazz.getClassId(), members);
        return clazz.getClassId();
    }
}
