/*
 * Contract for pushing a counter ID in and reading it back.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

public interface CounterSelectionListener {
    void updateCounterId(String counterId);
    public String getCounterID();
}
