/*
 * Holds the table-creation SQL for the DAO tables in two rows, the first for the video and website
 * tables and the second for the pay-order and report-event tables.
 */
package com.free.vpn.core.dao.helper;

import com.free.vpn.core.dao.PayOrderInfoDao;
import com.free.vpn.core.dao.ReportEventInfoDao;
import com.free.vpn.core.dao.VideoInfoDao;
import com.free.vpn.core.dao.WebSiteInfoDao;
import com.free.vpn.core.dao.WebSiteTypeDao;

/**
 * 每个表的创建语句
 */
public final class DatabaseTables {
    /**
     * Every statement is built once, when the class loads; the String[][] shape is the one
     * SqlMigrator.executeSqlRange walks, where row i runs for the step from version i+1 to i+2, so
     * moving a statement between rows changes which step creates it.
     */
    public static final String[][] tableStatements =
            {
                    {
                            VideoInfoDao.createTableSql(true, VideoInfoDao.TABLENAME),
                            WebSiteTypeDao.getCreateTableSql(true, WebSiteTypeDao.TABLENAME),
                            WebSiteInfoDao.getCreateTableSql(true, WebSiteInfoDao.TABLENAME)
                    },
                    {
                            PayOrderInfoDao.createTableSql(true, PayOrderInfoDao.TABLENAME),
                            ReportEventInfoDao.createTableSql(true, ReportEventInfoDao.TABLENAME)
                    }
            };
}
