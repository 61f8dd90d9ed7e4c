/*
 * Queues incoming byte chunks tagged with a communication context name and processes them on a
 * pool of worker threads that Start sets to two. putInProcIN appends to the shared LinkedList
 * under that list's monitor and wakes a waiter. Workers take items from the head, ask each state
 * engine in ascending priority order to recognize the data, and let the first match decode it into
 * a StateHolder obtained from the state manager. An item that finds no free state is re-queued up
 * to a retry limit, and bytes left after a partial decode are queued again as a new item. Start
 * must run before putInProcIN, delete or Stop, because they lock the list that Start creates.
 */
package Main.Classes;

import Main.Classes.Util.StateHolder;
import Main.Classes.Util.StateHolderContext;
import Main.Interfaces.iCommonStateEngine;
import Main.Interfaces.iPluginHolder;
import Main.Interfaces.iProcessIN;
import Main.Interfaces.iStateManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

import javax.swing.Timer;

import org.apache.log4j.Logger;

public class ProcessIN extends BasePlugin implements iProcessIN {

    private final static Logger Log4 = Logger.getLogger(ProcessIN.class);

    /**
     * Start sets this to 2 before creating the workers, and Stop uses it to walk the worker array.
     */
    private int nThreads;             //pool length

    private PoolWorker[] threads = null; //threads array
    /**
     * Shared by producers and workers. Every access is made under this list's own monitor, which
     * is also the object idle workers wait on.
     */
    LinkedList<ProcINHolder> ProcInArray = null;
    /**
     * Looked up lazily by the first item processed. Stop clears it, so the first item after a
     * restart looks it up again.
     */
    iStateManager m_stateManager = null;

    /**
     * Set by Stop so that workers leave their loops and processIncomingData drops any item it is
     * handed.
     */
    boolean deletingThreads = false;

    ArrayList<iCommonStateEngine> stateEngineHolder = new ArrayList<iCommonStateEngine>();

    /**
     * Rebuilds the engine list from the plugin holder, then orders it so lower priority numbers
     * are tried first. Swaps happen only on a strictly greater value, so engines with equal
     * priority keep the holder's order. Example: priorities 20, 10, 15 end as 10, 15, 20.
     */
    private void fillStateEngineList(){
        ArrayList<Object> arr = pluginHolder.GetObjByInterfaceEx("iCommonStateEngine", getShortName());
        stateEngineHolder.clear();
        if(!arr.isEmpty()){
            for(Object stateEngineFromHolder: arr){
                iCommonStateEngine cSE = (iCommonStateEngine)stateEngineFromHolder;
                stateEngineHolder.add(cSE);
                if (Log4.isDebugEnabled()) {
                    Log4.debug("Loading State Engine " + ((BasePlugin)cSE).getShortName());
                }
            }
        }
        // Bubble sort: passes repeat until one makes no swap. An empty or one-element list ends
        // after a single pass, because the loop bound size()-1 is then 0 or less.
        boolean sorted = false;
        while(!sorted){
            sorted = true;
            for (int i =0; i<stateEngineHolder.size()-1;i++){
                if(((BasePlugin)stateEngineHolder.get(i)).getPriority() > ((BasePlugin)stateEngineHolder.get(i+1)).getPriority()){
                    iCommonStateEngine forSwap = stateEngineHolder.get(i);
                    stateEngineHolder.set(i, stateEngineHolder.get(i+1));
                    stateEngineHolder.set(i+1, forSwap);
                    sorted = false;  //need to continue to sort
                }
            }
        }
    };

    Timer timer = null;
    @Override
    public void Start(iPluginHolder ph) throws Exception {
        super.Start(ph);
        setStarted(true);
        nThreads = 2;
        fillStateEngineList(); // collect state engines sorted by priority
        if (ProcInArray == null) {
            ProcInArray = new LinkedList<ProcINHolder>();
        }
        // Workers are created only when none exist, so calling Start again without Stop does not
        // add threads. Stop sets this back to null.
        if (threads == null) {
            threads = new PoolWorker[nThreads];
            /* запускаем потоки */
            for (int i = 0; i < nThreads; i++) {
                threads[i] = new PoolWorker();
                threads[i].start();
            }
        }
        // A Swing timer fires every 500 ms on the event dispatch thread, giving waiting workers a
        // periodic wake-up while items remain queued.
        timer = new Timer(500,StateProcessing);
        timer.start();
    }

    /**
     * notify wakes at most one waiting worker per tick.
     */
    ActionListener StateProcessing = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt) {
            synchronized (ProcInArray) {
                if (ProcInArray.size() > 0) {
                    ProcInArray.notify();
                }
            }
        }
    };

    @Override
    public void Stop() {
        if(timer != null) {
            timer.stop();
            timer = null;
        }
        // Set before the queue is locked, so workers, which recheck their flags after each 100 ms
        // wait, can see it and return during the following sleep.
        deletingThreads = true;
        try {
            Thread.sleep(100);
        } catch (InterruptedException ee) {
        }
        // Each worker's Stop re-enters this same monitor to call notifyAll, which works because
        // Java monitors are reentrant.
        synchronized (ProcInArray) {
            if (threads != null) {
                for (int i=0; i<nThreads;i++){
                    threads[i].Stop();
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ee) {
                    }
                    threads[i] = null;
                }
                threads = null;
            }
        }
        m_stateManager = null;
        // Cleared so that workers created by a later Start are not stopped at once.
        deletingThreads = false;
        super.Stop();
    }

    /** ************************************************************************
     * Внутренний класс PoolWorker - рабочий поток
     * ************************************************************************
     */
    private class PoolWorker extends Thread {
        /**
         * Each item is taken from the head while the lock is held and processed after it is
         * released, so producers and other workers can use the queue during processing.
         */
        @Override
        public void run() {
            ProcINHolder piH = null;
            this.p_this = this;
            // If the queue is still empty when the wait loop ends, removeFirst throws, the
            // exception is swallowed and nothing is processed.
            while (!deletingThreads && !stopRequested) {
                synchronized (ProcInArray){
                    // The timed wait makes an idle worker recheck the stop flags every 100 ms even
                    // if nobody notifies it.
                    while (ProcInArray.isEmpty() && deletingThreads == false && isStarted()){
                        try {
                            ProcInArray.wait(100);
                        } catch (InterruptedException e) {
                            if (!isStarted()) break;
                        }
                        // Returns instead of breaking, so no item is taken once a stop has been
                        // requested.
                        if (deletingThreads == true || stopRequested) return;
                    }
                    try{
                        piH = ProcInArray.removeFirst();
                    }catch (NoSuchElementException ex){ piH = null; }
                }
                // A RuntimeException from processing is logged and the worker continues with the
                // next item.
                try{
                    processIncomingData(piH);
                } catch (RuntimeException e) {
                    Log4.error("Processing error during work with incoming data", e);
                }
            }
        }
        /**
         * Refers to this thread itself. It is set at the start of run and used by Stop to
         * interrupt the thread.
         */
        private PoolWorker p_this = null;
        /**
         * volatile so that a flag written by the thread calling Stop is seen by the worker's loop.
         */
        private volatile boolean stopRequested = false;

        /**
         * Sets the flag, wakes all waiters so the flag is checked promptly, then interrupts any
         * wait still in progress. All exceptions here are swallowed.
         */
        public void Stop() {
            stopRequested = true;
            try {
                synchronized (ProcInArray){
                    ProcInArray.notifyAll();
                }
                sleep(1);
                p_this.interrupt();
                sleep(1);
            } catch (Exception ee) {
            }
        }
    }

    @Override
     public int putInProcIN(String strID, byte[] Data) {
        synchronized (ProcInArray) {
                ProcInArray.add(new ProcINHolder(strID, Data));
                ProcInArray.notify();
        }
        return (Data == null) ? 0 : Data.length;
    }

    /**
     * One queued chunk together with a count of how many times it has been re-queued while waiting
     * for a free state.
     */
    public class ProcINHolder {

        String m_CommContextName;
        byte[] m_Data;
        int inputProtectionCounter;
        final int maxProtectionCounter = 100;

        public String getContextName() {
            return m_CommContextName;
        }

        public byte[] getData() {
            return m_Data;
        }

        public ProcINHolder(String CommContextName, byte[] Data) {
            m_CommContextName = CommContextName;
            m_Data = Data;
            inputProtectionCounter = 0;
        }

        /**
         * Returns true on the 101st call. Calls 1 through 100 leave the counter at 100 or less, so
         * an item can be re-queued 100 times before it is dropped.
         */
        public boolean incrementProtectionCounter(){
            inputProtectionCounter++;
            return (inputProtectionCounter > maxProtectionCounter);
        }
    }

    @Override
    public int getPriority() {
        return 15;
    }

    @Override
    public String getShortName() {
        return "ProcessIN";
    }

    /**
     * Matches by substring, so an ID of "ab" also removes items for the context "xaby". Removing
     * through the iterator avoids ConcurrentModificationException.
     */
    public void delete(String strID) {
        synchronized (ProcInArray) {
            for (Iterator<ProcINHolder> it = ProcInArray.iterator(); it.hasNext();){
                ProcINHolder h = it.next();
                if (h.m_CommContextName.contains(strID)) {
                    it.remove();
                }
            }
        }
    }

    void processIncomingData(ProcINHolder procInHolder) {
        if(procInHolder == null) return;
        if (deletingThreads) return;

        if (m_stateManager == null) {
            m_stateManager = (iStateManager) pluginHolder.GetFirstObjByInterface("iStateManager", getShortName());
        }
        byte[] bData = procInHolder.getData();
        // Null data is dropped here, before any engine sees it.
        if(bData == null){
            return;
        }
        iCommonStateEngine foundStateEngine = null;
        // Engines are tried in the priority order set by fillStateEngineList, and only the first
        // one that recognizes the data handles it.
        for (iCommonStateEngine se: stateEngineHolder){
            if (Log4.isDebugEnabled()) {
                Log4.debug("Recognizing incoming data: " + ((BasePlugin)se).getShortName());
            }
            if(se.RecognizeData(procInHolder)){ //false if not recognized
                if (Log4.isDebugEnabled()) {
                    Log4.debug("Recognized by " + ((BasePlugin)se).getShortName());
                }
                foundStateEngine = se;
                break;
            }
        }
        if(foundStateEngine == null){
            Log4.warn("Request was not recognized by all protocols. Wrong incoming data or bad configuation");
            return;
        }
        // The context name and the engine's protocol-specific routing information together
        // identify which state the state manager returns.
        StateHolderContext shContext = new StateHolderContext(procInHolder.getContextName(),
                foundStateEngine.getProtocolRelatedRoutingInformation(procInHolder),
                null);
        StateHolder state = m_stateManager.findAppropriateState(shContext);
        // With no free state, the item goes to the tail, behind items queued after it. The 10 ms
        // sleep that follows keeps a worker from spinning on an item that keeps failing.
        if (state == null) {
            synchronized (ProcInArray) {  // 100 is the number of attempts to wait for an available State
                if (false != procInHolder.incrementProtectionCounter()) {
                    Log4.warn("Incoming data not processed, because previous state not released for " + procInHolder.getContextName());
                    return;
                }
                ProcInArray.add(procInHolder);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException ee) {
            }
            return;
        }
        /* Задача этого потока - положить байты в StateHolder.
        * При этом нужно сделать проверку по Recognize и Decode. 
        * В случае нагребания нужной длины - упаковать в SH и отправить iStateEngine на обработку.*/
        state.SetBusyFlag();

        if (Log4.isDebugEnabled()) {
            Log4.debug("Inserting data to State Holder for " + shContext.getContextName());
        }
        getStat().AddStat("Incoming transactions", 1);

        if(procInHolder.getData() == null){                //client disconnecting
            if(Log4.isDebugEnabled()) {
                Log4.debug("ProcIn - process incoming data - client disconnecting: " + shContext.getContextName());   
            }
            foundStateEngine.DecodeIncomingData(procInHolder, state); //EMPTY request was put!
            state.setStatusFlag(iStateManager.ProcessingTypes.Updated);
            state.setBusyToFree();
            return;
        }

        // The return value is taken as the number of bytes the engine consumed from this chunk.
        int decoded = foundStateEngine.DecodeIncomingData(procInHolder, state);

        if(decoded == 0){
            Log4.warn("Request, recognized by State Engine, but decoded incorrectly. Please check system configuration. Client " + shContext.getContextName());
            // When nothing was consumed, the state is removed from the state manager instead of
            // being marked updated.
            m_stateManager.RemoveFromStateArray(state);
        }else {
            int length = procInHolder.getData().length;
            if (decoded <= length) {
                // The state records its engine, is marked updated and freed, and WorkOut is called
                // to process it.
                state.setStateEngine(foundStateEngine);
                state.setStatusFlag(iStateManager.ProcessingTypes.Updated);
                state.setBusyToFree();
                m_stateManager.WorkOut();
                if (Log4.isDebugEnabled()) {
                    Log4.debug(String.format("Message from client %s placed into State Array for further processing", shContext.getContextName()));
                }
                if (decoded < length) {    //put rest in ProcessIn
                    // Example: with 30 bytes and 20 consumed, bytes 20 through 29 (10 bytes) are
                    // queued again under the same context, at the tail of the queue.
                    byte [] newByte = Arrays.copyOfRange(procInHolder.getData(), decoded , length);
                    if(0 == putInProcIN(procInHolder.getContextName(), newByte)){
                        Log4.warn("Cannot put partial or remaining message for processing in ProcIn (" + newByte.length + ")");
                    }
                }
            }
        }
    }
}
