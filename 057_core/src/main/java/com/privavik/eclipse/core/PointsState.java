package com.privavik.eclipse.core;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Monthly point counters plus a cumulative time total, serialized as "|"-separated fields that
 * each start with a prefix.
 */
class PointsState {

	private static final String EQUALS = "="; //$NON-NLS-1$

	private static final String COMMA = ","; //$NON-NLS-1$

	private static final String HISTORY_KEY = "pointsHistory"; //$NON-NLS-1$

	public static final int DAILY_LIMIT = 500;

	public static final int MAX_DAYS = 8;

	public static final int MIN_DAYS = 1;

	public static final int PRO_THRESHOLD = 1000;

	public static final int[] LEVELS = { 200, 300, 400 };

	public static final int DAY_CAP = 8;

	private static final String SEPARATOR = "|"; //$NON-NLS-1$

	private static final String TIME_PREFIX = "TP"; //$NON-NLS-1$

	private static final String POINTS_PREFIX = "MP"; //$NON-NLS-1$

	private static final String DAILY_PREFIX = "DP"; //$NON-NLS-1$

	private static final String DAYS_PREFIX = "D";

	private static final String CHECK_DAY_PREFIX = "CD"; //$NON-NLS-1$

	private static final String START_PREFIX = "START";

	private static final String PRO_PREFIX = "PRO";

	private int dayCount;

	private int dailyPoints;

	private int basePoints;

	private int sessionPoints;

	private long timeMillis; // points -> time

	private boolean proFlag; // is pro coder

	/**
	 * year * 100 + zero-based month, so December of year Y (Y*100 + 11) sorts before January of
	 * Y+1 ((Y+1)*100).
	 */
	private int startMonth; // year / month

	/**
	 * Day of month of the last daily reset.
	 */
	private int checkDay;

	PointsState() {
		dayCount = 0;
		dailyPoints = 0;
		sessionPoints = 0;
		basePoints = 0;
		timeMillis = 0l;
		proFlag = false;
		startMonth = monthKey(Calendar.getInstance());
		checkDay = 0;
	}

	PointsState(PointsState state) {
		dayCount = state.dayCount;
		dailyPoints = state.dailyPoints;
		sessionPoints = state.sessionPoints;
		basePoints = state.basePoints;
		timeMillis = state.timeMillis;
		proFlag = state.proFlag;
		startMonth = state.startMonth;
		checkDay = state.checkDay;
	}

	/**
	 * Fields absent from data keep the constructor defaults, including the current month.
	 */
	PointsState(byte[] data) {
		this();
		parse(data);
		checkRollover();
	}

	int getPoints() {
		checkRollover();
		return computePoints();
	}

	int getCappedDayCount() {
		ensureCurrent();
		return dayCount > MAX_DAYS ? MAX_DAYS : dayCount;
	}

	int getDayCount() {
		ensureCurrent();
		return dayCount;
	}

	int getDailyPoints() {
		ensureCurrent();
		return dailyPoints;
	}

	/**
	 * Time and points share units; unsaved session points count toward time immediately.
	 */
	long getTotalTime() {
		return timeMillis + sessionPoints;
	}

	/**
	 * The day is counted the first time today's points reach MIN_DAYS (1). From 0, adding 3 counts
	 * it; later adds that day do not.
	 */
	void addPoints(int points) {
		ensureCurrent();
		sessionPoints += points;
		if (dailyPoints < MIN_DAYS && (dailyPoints + points) >= MIN_DAYS)
			dayCount++;
		dailyPoints += points;
	}

	List<String> getHistoryValues() {
		Map<String, String> history = loadHistory();
		return new ArrayList<String>(history.values());
	}

	public boolean isPro() {
		return proFlag;
	}

	/**
	 * Writes base + session as the points value, so parsing it back puts all of it into
	 * basePoints.
	 */
	byte[] toBytes() {
		StringBuffer sb = new StringBuffer();
		// pts
		sb.append(POINTS_PREFIX);
		sb.append(String.valueOf(computePoints()));
		sb.append(SEPARATOR);
		// time
		sb.append(TIME_PREFIX);
		sb.append(String.valueOf(getTotalTime()));
		sb.append(SEPARATOR);
		// start
		sb.append(START_PREFIX);
		sb.append(String.valueOf(startMonth));
		sb.append(SEPARATOR);
		// pro
		sb.append(PRO_PREFIX);
		sb.append(proFlag ? 1 : 0);
		sb.append(SEPARATOR);
		// dp
		sb.append(DAILY_PREFIX);
		sb.append(dailyPoints);
		sb.append(SEPARATOR);
		// d
		sb.append(DAYS_PREFIX);
		sb.append(dayCount);
		sb.append(SEPARATOR);
		// check day
		sb.append(CHECK_DAY_PREFIX);
		sb.append(checkDay);
		return sb.toString().getBytes();
	}

	/**
	 * A newer startMonth wins all monthly fields. Within the same month each field takes the
	 * maximum, and dailyPoints follows the later checkDay. Time and session take the maximum, and
	 * pro is set if either side has it.
	 */
	static PointsState merge(PointsState ps1, PointsState ps2) {
		PointsState merged = new PointsState();
		int diff = ps1.startMonth - ps2.startMonth;
		if (diff > 0) {
			merged.basePoints = ps1.basePoints;
			merged.startMonth = ps1.startMonth;
			merged.checkDay = ps1.checkDay;
			merged.dayCount = ps1.dayCount;
			merged.dailyPoints = ps1.dailyPoints;
		} else if (diff < 0) {
			merged.basePoints = ps2.basePoints;
			merged.startMonth = ps2.startMonth;
			merged.checkDay = ps2.checkDay;
			merged.dayCount = ps2.dayCount;
			merged.dailyPoints = ps2.dailyPoints;
		} else { // same month
			merged.basePoints = ps1.basePoints > ps2.basePoints ? ps1.basePoints : ps2.basePoints;
			merged.startMonth = ps1.startMonth;
			if (ps1.checkDay > ps2.checkDay) {
				merged.checkDay = ps1.checkDay;
				merged.dailyPoints = ps1.dailyPoints;
			} else if(ps1.checkDay < ps2.checkDay) {
				merged.checkDay = ps2.checkDay;
				merged.dailyPoints = ps2.dailyPoints;
			} else {
				merged.checkDay = ps1.checkDay > ps2.checkDay ? ps1.checkDay : ps2.checkDay;
				merged.dailyPoints = ps1.dailyPoints > ps2.dailyPoints ? ps1.dailyPoints : ps2.dailyPoints;
			}
			merged.dayCount = ps1.dayCount > ps2.dayCount ? ps1.dayCount : ps2.dayCount;
		}
		merged.timeMillis = ps1.timeMillis > ps2.timeMillis ? ps1.timeMillis : ps2.timeMillis;
		merged.sessionPoints = ps1.sessionPoints > ps2.sessionPoints ? ps1.sessionPoints : ps2.sessionPoints;
		merged.proFlag = ps1.proFlag || ps2.proFlag;
		return merged;
	}

	protected int getSessionPoints() {
		return sessionPoints;
	}

	protected int getBasePoints() {
		return basePoints;
	}

	protected void setPro(boolean proFlag) {
		this.proFlag = proFlag;
	}

	protected void setSessionPoints(int sessionPoints) {
		this.sessionPoints = sessionPoints;
	}

	protected void setBasePoints(int basePoints) {
		this.basePoints = basePoints;
	}

	protected void setTimeMillis(long timeMillis) {
		this.timeMillis = timeMillis;
	}

	private int computePoints() {
		return basePoints + sessionPoints;
	}

	private boolean isNewMonth() {
		int mk = monthKey(Calendar.getInstance());
		return mk > startMonth;
	}

	private boolean needsRollover() {
		if (isNewMonth())
			return true; // month rolled over
		int curDay = today();
		return curDay > checkDay;
	}

	/**
	 * History must be saved before the reset, and session points must be cashed into time before
	 * they are cleared.
	 */
	private void rollOver() {
		// finish up month
		saveHistory(computePoints());
		resetDaily();
		dayCount = 0;
		// cash out for time
		timeMillis += sessionPoints;
		sessionPoints = 0;
		basePoints = 0;
		startMonth = monthKey(Calendar.getInstance());
	}

	private void resetDaily() {
		dailyPoints = 0;
		checkDay = today();
	}

	private void saveHistory(int monthPoints) {
		try {
			Map<String, String> history = loadHistory();
			String monthKey = String.valueOf(startMonth);
			if (!history.containsKey(monthKey)) {
				history.put(monthKey, String.valueOf(monthPoints));
			} else if (Integer.valueOf(history.get(monthKey)) < monthPoints)
				history.put(monthKey, String.valueOf(monthPoints));
			// trim to n months and store.
			StringBuilder sb = new StringBuilder();
			// TreeMap keys sort as strings; with six-digit month keys that equals numeric order.
			// Dropping the first key keeps the latest six months.
			ArrayList<String> keys = new ArrayList<String>(history.keySet());
			for (int i = keys.size() > 6 ? 1 : 0; i < keys
					.size(); i++) {
				if (sb.length() > 0)
					sb.append(COMMA);
				String key = keys.get(i);
				sb.append(key);
				sb.append(EQUALS);
				sb.append(history.get(key));
			}
			IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.core"); //$NON-NLS-1$
			node.put(HISTORY_KEY, sb.toString());
			node.flush();
		} catch (Exception e) {
			ViperCore.getDefault().log(e);
		}
	}

	/**
	 * Format is "key=value,key=value". A piece without "=" throws ArrayIndexOutOfBoundsException.
	 */
	private Map<String, String> loadHistory() {
		String data = ConfigurationScope.INSTANCE.getNode(
				"com.privavik.eclipse.core").get(HISTORY_KEY, null); //$NON-NLS-1$
		Map<String, String> history = new TreeMap<String, String>();
		if (data != null) {
			String[] pieces = data.split(COMMA);
			for (String piece : pieces) {
				String[] vals = piece.split(EQUALS);
				history.put(vals[0], vals[1]);
			}
		}
		return history;
	}

	private void parse(byte[] data) {
		String[] pieces = (new String(data)).split("\\" + SEPARATOR); //$NON-NLS-1$
		for (String val : pieces) {
			try {
				if (val.startsWith(POINTS_PREFIX)) {
					basePoints = Integer.valueOf(val.substring(POINTS_PREFIX
							.length()));
				} else if (val.startsWith(TIME_PREFIX)) {
					timeMillis = Long.valueOf(val.substring(TIME_PREFIX
							.length()));
				} else if (val.startsWith(START_PREFIX)) {
					startMonth = Integer.valueOf(val.substring(START_PREFIX
							.length()));
				} else if (val.startsWith(PRO_PREFIX)) {
					proFlag = Integer.valueOf(val.substring(PRO_PREFIX.length())) == 1;
				} else if (val.startsWith(DAILY_PREFIX)) {
					dailyPoints = Integer.valueOf(val.substring(DAILY_PREFIX
							.length()));
				} else if (val.startsWith(DAYS_PREFIX)) {
					dayCount = Integer.valueOf(val.substring(DAYS_PREFIX
							.length()));
				} else if (val.startsWith(CHECK_DAY_PREFIX)) {
					checkDay = Integer.valueOf(val
							.substring(CHECK_DAY_PREFIX.length()));
				}
			} catch (NumberFormatException e) {
				// ignore
			}
		}
	}

	private int monthKey(Calendar cal) {
		return cal.get(Calendar.YEAR) * 100 + cal.get(Calendar.MONTH);
	}

	private int today() {
		return Calendar.getInstance().get(Calendar.DATE);
	}

	/**
	 * Only a month change is checked here; a new day does not reset dailyPoints on this path.
	 */
	private boolean checkRollover() {
		if (isNewMonth()) {
			rollOver();
			return true;
		}
		return false;
	}

	private void ensureCurrent() {
		// A month rollover has already reset the daily values, so the day check is skipped.
		if (checkRollover())
			return;
		if (needsRollover())
			resetDaily();
	}
}
