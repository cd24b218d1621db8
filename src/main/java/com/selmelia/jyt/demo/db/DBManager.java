/*
 * Hands out one MsgSessionDao, built when the class loads. Its queries reach the database through
 * DemoDbHelper, so DemoDbHelper.init must run before any of them.
 */
package com.selmelia.jyt.demo.db;

/**
 * The demo's DAOs, one shared instance each.
 */
public class DBManager {

    private static MsgSessionDao msgSessionDao = new MsgSessionDao();

    public static MsgSessionDao getMsgSessionDao() {
        return msgSessionDao;
    }
}
