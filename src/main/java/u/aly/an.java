/*
 * Singleton whose a() checks the time since f.o(). Past 1.5 days it returns true and stores a
 * delay, read by b(), and the gap, read by c(). The configuration overload sets the timeout and
 * the delay window.
 */
package u.aly;

import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;

public class an implements x {
	private static an l = null;

	// 15天的毫秒数
	private final long a = 1296000000L;
	// 1.5天的毫秒数
	private final long b_3 = 129600000L;

	// 延迟窗口的上限 (30分钟)
	private final int c_3 = 1800000;
	// 默认延迟窗口 (10秒)
	private final int d = 10000;

	// 超时时间
	private long g_2 = a;
	// 延迟窗口
	private int h_5 = d;
	private long i = 0L;

	// 流失时间
	private long j = 0L;

	// 用于获取信息
	private Context k;
	private com.umeng.analytics.h e;
	private ab f;

	private an(Context context, ab sessionInfo) {
		this.k = context;
		e = com.umeng.analytics.h.a(context);
		this.f = sessionInfo;
	}

	// 单例获取唯一实例
	public synchronized static an a(Context context, ab sessionInfo) {
		// Only the first call's arguments are kept; later ones are ignored.
		if (l == null) {
			l = new an(context, sessionInfo);
			l.a(g.a(context).b());
		}
		return l;
	}

	// 需要更新时间
	public boolean a() {
		if (!e.g() && !f.f()) {
			long elapsed = System.currentTimeMillis() - f.o();

			// With the default 15-day timeout, a 20-day gap sets i from the delay window, while a
			// 2-day gap sets it to 0.
			if (elapsed > g_2) {

				String deviceId = c.a(k);
				i = com.umeng.analytics.b.a(h_5, deviceId);
				j = elapsed;
				return true;
			} else if (elapsed > b_3) {

				i = 0;
				j = elapsed;
				return true;
			}
		}
		return false;
	}

	public long b() {
		return i;
	}

	public long c() {
		return j;
	}

	@Override
	public void a(g.a configValues) {
		g_2 = configValues.a(a);
		int latentWindow = configValues.b(0);
		// Zero falls back to sLatentWindow if it lies in (0, 30 min], else to 10 s.
		if (latentWindow == 0) {
			if (0 < AnalyticsConfig.sLatentWindow && AnalyticsConfig.sLatentWindow <= c_3) {
				h_5 = AnalyticsConfig.sLatentWindow;
			} else {
				h_5 = d;
			}
		} else {
			h_5 = latentWindow;
		}
	}

}
