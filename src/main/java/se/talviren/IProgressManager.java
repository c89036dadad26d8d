/*
 * Contract for counting progress steps against a settable number of expected updates.
 */
package se.talviren;

public interface IProgressManager {
    public int getProgress();
    
    public void increaseProgress();
    
    public void resetProgress();
    
    public void setNumberOfUpdates(int updates);
    
    public int getNumberOfUpdates();
}
