package com.solsaza.toolkits.logs.statistic;

public interface iSysStat
{

    /**
     * Store the stat of a operation.
     * Algorithm simply sums up all input values.
     * @param name Name of the operation
     * @param value Delta value to be added.
     */
    void AddStat(String name, long value);

    /**
     * Return actual sum for the operation.
     * @param name Name of counter for the operation
     * @return Sum for the operation, -1 if operation with this name is not found.
     */
    long Get(String name);
    
    /**
     * When maySkipIfNoChanges is true, nothing is logged unless stats were added since the last
     * print.
     */
    void PrintStat(boolean maySkipIfNoChanges);

    /**
     * Interval in seconds; 0 disables periodic printing.
     */
    void setStatisticsPrintingInterval(int statisticsPrintingInterval);

    int getStatisticsPrintingInterval();

}
