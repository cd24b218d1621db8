/*
 * Creates one static instance of each DAO when the class is first loaded and hands them out
 * through static getters, so every caller shares the same DAO objects. Fields are set only at
 * declaration and never replaced.
 */
package com.velvotro.landing.db;

public class DBManager {
    /**
     * Each field is initialised in declaration order during class loading, so none of the getters
     * can return null.
     */
    private static WebsiteConfigDaoAdapter websiteConfigDaoAdapter = new WebsiteConfigDaoAdapter();
    private static LoginUserDaoAdapter loginUserDaoAdapter = new LoginUserDaoAdapter();
    private static ChannelDao channelDao = new ChannelDao();
    private static ChannelTagDao channelTagDao = new ChannelTagDao();
    private static MsgDao msgDao = new MsgDao();
    private static MsgTagDao msgTagDao = new MsgTagDao();
    private static TagDao tagDao = new TagDao();
    private static ClazzMemberDao clazzMemberDao = new ClazzMemberDao();
    private static ClazzDao clazzDao=new ClazzDao();
    private static ClazzShareDao clazzShareDao = new ClazzShareDao();
    private static MsgSessionDao msgSessionDao=new MsgSessionDao();
    private static CityDao cityDao = new CityDao();
    private static SubjectDao subjectDao = new SubjectDao();

    public static WebsiteConfigDaoAdapter getWebsiteConfigDaoAdapter() {
        return websiteConfigDaoAdapter;
    }

    public static LoginUserDaoAdapter getLoginUserDaoAdapter() {
        return loginUserDaoAdapter;
    }

    public static ChannelDao getChannelDao() {
        return channelDao;
    }

    public static ChannelTagDao getChannelTagDao() {
        return channelTagDao;
    }

    public static MsgDao getMsgDao() {
        return msgDao;
    }

    public static MsgTagDao getMsgTagDao() {
        return msgTagDao;
    }

    public static TagDao getTagDao() {
        return tagDao;
    }

    public static ClazzMemberDao getClazzMemberDao() {
        return clazzMemberDao;
    }

    public static ClazzDao getClazzDao() {
        return clazzDao;
    }

    /**
     * Callers all get this one ClazzShareDao, so its mapper fields are shared across the app.
     */
    public static ClazzShareDao getClazzShareDao() {
        return clazzShareDao;
    }

    public static MsgSessionDao getMsgSessionDao() {
        return msgSessionDao;
    }

    public static CityDao getCityDao() {
        return cityDao;
    }

    public static SubjectDao getSubjectDao() {
        return subjectDao;
    }
}
