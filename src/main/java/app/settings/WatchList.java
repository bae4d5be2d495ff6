package app.settings;

/**
 * One user watchlist, identified by its ID; the other fields stay null until set.
 */
public class WatchList {
	private String wlId; //ID of the watchlist
	private String name; //display name of the user watchlist
	private String lastUpdate; //last updated datetime of user's watchlist
	/**
	 * Kept as an opaque string; this class does not parse it.
	 */
	private String lastUpdateCounter;
	
	/**
	 * The ID is fixed at construction and has no setter; the ID is not checked for null.
	 */
	public WatchList(String wlID) {
		this.wlId = wlID;
		this.name = null;
		this.lastUpdate = null;
		this.lastUpdateCounter = null;
	}
	
	/**
	 * Function to get last update of user's watchlist
	 * @return String of last update date
	 */
	public String getLastUpdate() {
		return this.lastUpdate;
	}
	
	/**
	 * Function to get lastUpdateCounter
	 * @return lastUpdateCounter
	 */
	public String getLastUpdateCounter() {
		return this.lastUpdateCounter;
	}
	
	/**
	 * Function to get name of user's watchlist
	 * @return String of name
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * Function to get the ID of the user's watchlist
	 * @return Watchlist ID
	 */
	public String getWlId() {
		return this.wlId;
	}
	
	/**
	 * Function to set last update of user's watchlist
	 * @param date String of last update date
	 */
	public void setLastUpdate(String date) {
		this.lastUpdate = date;
	}
	
	/**
	 * Function to set lastUpdateCounter
	 * @param counter
	 */
	public void setLastUpdateCounter(String counter) {
		this.lastUpdateCounter = counter;
	}
	
	/**
	 * Function to set name of user's watchlist
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}
}
