/*
 * Exposes the statistics toolkit's counter as a plug-in. Each call forwards to one toolkit
 * instance, which is started in Start and stopped in Stop.
 */
package Main.Classes;

import Main.Interfaces.iPluginHolder;
import Main.Interfaces.iSysStat;

/**
 * Base plug-in of the system statistics; the counting is that of the statistics toolkit.
 */
public class SysStat extends BasePlugin implements iSysStat {

	private final com.solsaza.toolkits.logs.statistic.SysStat stat = new com.solsaza.toolkits.logs.statistic.SysStat();

	@Override
	public void Start(iPluginHolder ph) throws Exception {
		// The plug-in base starts first and the counter second; Stop reverses the order, stopping
		// the counter before the base.
		super.Start(ph);
		stat.start();
	}

	@Override
	public void Stop() {
		stat.stop();
		super.Stop();
	}

	public void AddStat(String name, long value) {
		stat.AddStat(name, value);
	}

	public long Get(String name) {
		return stat.Get(name);
	}

	public void PrintStat(boolean maySkipIfNoChanges) {
		stat.PrintStat(maySkipIfNoChanges);
	}

	public void setStatisticsPrintingInterval(int statisticsPrintingInterval) {
		stat.setStatisticsPrintingInterval(statisticsPrintingInterval);
	}

	public int getStatisticsPrintingInterval() {
		return stat.getStatisticsPrintingInterval();
	}

	/**
	 * Priority and short name come from the toolkit instance, not from values set here.
	 */
	public int getPriority() {
		return stat.getPriority();
	}

	public String getShortName() {
		return stat.getShortName();
	}
}
