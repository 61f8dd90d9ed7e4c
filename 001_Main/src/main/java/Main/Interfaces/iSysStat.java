package Main.Interfaces;

/**
 * System statistics plug-in; the members are those of the statistics toolkit.
 */
public interface iSysStat extends com.solsaza.toolkits.logs.statistic.iSysStat {
}
