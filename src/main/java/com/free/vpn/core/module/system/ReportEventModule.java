/*
 * Stores statistic events in the local database and sends them to the statistics library on a
 * background task. reportPendingEvents loads either pending rows (state 0) or all rows, marks them
 * state 1 and saves that before sending, so a row is not picked up by a later pending-only pass
 * even if its send failed.
 */
package com.free.vpn.core.module.system;

import com.free.vpn.core.dao.ReportEventInfoDao;
import com.free.vpn.core.dao.model.ReportEventInfo;
import com.free.vpn.core.event.EventReport;
import com.free.vpn.core.module.BaseModule;
import com.free.vpn.core.task.ReportTask;
import com.syvitia.libstatistics.StatisticsManager;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class ReportEventModule extends BaseModule {

	private final String TAG = ReportEventModule.class.getSimpleName();

	public final ReportEventInfoDao getReportEventDao() {
		return app.getSystemModule().daoSession.reportEventInfoDao;
	}

	public final void saveReportEvent(ReportEventInfo reportEvent) {
		getReportEventDao().insertOrReplace(reportEvent);
	}

	public final void saveReportEvents(List<ReportEventInfo> reportEventInfos) {
		if (reportEventInfos != null && reportEventInfos.size() > 0) {
			// The true flag lets the DAO set primary keys on the saved entities.
			getReportEventDao().insertOrReplaceInTx(reportEventInfos, true);
		}
	}

	public final List<ReportEventInfo> loadReportEvents(int state) {
		final QueryBuilder<ReportEventInfo> builder = getReportEventDao().queryBuilder();
		// A negative state loads every row regardless of state.
		if (state >= 0) {
			builder.where(ReportEventInfoDao.Properties.reportState.eq(state));
		}
		return builder.build().list();
	}

	public final void reportPendingEvents(final boolean mustReportAll) {

		// Runs off the calling thread, so the method returns before any event is sent.
		bolts.Task.callInBackground(new ReportTask() {

			@Override
			public java.lang.Object doInBackground(java.lang.Object unused) {
				return reportEvents((Integer) null);
			}

			private Integer reportEvents(Integer unused) {

				final List<ReportEventInfo> reportEventList;
				if (mustReportAll) {
					reportEventList = loadReportEvents(-1);
				} else {
					reportEventList = loadReportEvents(0);
				}
				if (reportEventList != null && reportEventList.size() > 0) {
					for (int l = 0; l < reportEventList.size(); l++) {
						reportEventList.get(l).setReportState(1);
					}
					saveReportEvents(reportEventList);
				}

				for (int i = 0; i < reportEventList.size(); i++) {
					try {
						EventReport eventReport = new EventReport(reportEventList.get(i).getEventContent(),
								reportEventList.get(i).getReportId());
						StatisticsManager.getInstance().onEvent(eventReport);
					} catch (Exception e) {
						// A failure building or sending one event skips just that event; it stays
						// marked 1.
						continue;
					}
				}
				return 0;
			}

		});
	}

}
