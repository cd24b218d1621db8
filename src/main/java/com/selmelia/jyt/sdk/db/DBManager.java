/*
 * Holds one process-wide instance of each DAO in static fields, created when the class is loaded,
 * and hands them out through static getters. Because every caller receives the same object, a
 * DAO's synchronized methods lock one shared monitor across the app.
 */
package com.selmelia.jyt.sdk.db;

public class DBManager {

    private static MsgDao msgDao = new MsgDao();
    private static MsgTagDao msgTagDao = new MsgTagDao();
    private static TagDao tagDao = new TagDao();
    private static ChannelDao channelDao = new ChannelDao();
    private static ChannelTagDao channelTagDao = new ChannelTagDao();
    private static ChatCategoryDao chatCategoryDao = new ChatCategoryDao();
    private static JytUserDao jytUserDao = new JytUserDao();
    private static GroupInfoDao groupInfoDao = new GroupInfoDao();
    private static GroupMemberDao groupMemberDao = new GroupMemberDao();
    private static EtohUserDao etohUserDao = new EtohUserDao();

    /**
     * None of the getters creates an instance; each returns the field set at class load.
     */
    public static MsgDao getMsgDao() {
        return msgDao;
    }

    public static MsgTagDao getMsgTagDao() {
        return msgTagDao;
    }

    public static TagDao getTagDao() {
        return tagDao;
    }

    public static ChannelDao getChannelDao() {
        return channelDao;
    }

    public static ChannelTagDao getChannelTagDao() {
        return channelTagDao;
    }

    public static ChatCategoryDao getChatCategoryDao() {
        return chatCategoryDao;
    }

    public static JytUserDao getJytUserDao() {
        return jytUserDao;
    }

    public static GroupInfoDao getGroupInfoDao() {
        return groupInfoDao;
    }

    public static GroupMemberDao getGroupMemberDao() {
        return groupMemberDao;
    }

    public static EtohUserDao getEtohUserDao() {
        return etohUserDao;
    }

}
