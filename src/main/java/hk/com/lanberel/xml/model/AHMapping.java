/*
 * Keeps one shared list of pairs linking a Hong Kong product code to a Shanghai or Shenzhen code,
 * and answers lookups in both directions against it. Each lookup first calls the download method.
 * For each of two feeds whose flag is still false, that method sends an asynchronous HTTP GET, and
 * the callback appends every entry of the JSON "rl" array to the same list. Because the request
 * runs in the background, a lookup made before a response arrives searches whatever the list holds
 * at that moment and may return null. Within this class, the list object is the lock for every
 * append and every scan.
 */
package hk.com.lanberel.xml.model;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.WebServiceAuth;
import hk.com.lanberel.util.HttpClient2;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AHMapping {
	/**
	 * Created eagerly and returned by getInstance, so all callers share one list and one pair of
	 * flags.
	 */
	private static AHMapping instance = new AHMapping();
	/**
	 * Both feeds append to this list and nothing here removes entries. If a lookup starts a second
	 * request while the first is still in flight, both responses append, so repeated entries are
	 * possible; lookups return the first match.
	 */
	public ArrayList<HKSHMappingEntry> hkshMapping = new ArrayList<HKSHMappingEntry>();
	/**
	 * Set only after a response with sc 0 has been fully parsed. A network failure, a non-success
	 * status or any other sc leaves the flag false, so the next lookup requests that feed again.
	 */
	private boolean hkszDownloadCompleted = false;
	private boolean hkshDownloadCompleted = false;

	public static AHMapping getInstance() {
		return instance;
	}
	
	public void downloadHKSHProduct() {
		downloadHKSHProductImpl();
	}
	
	
	public void downloadHKSHProductImpl() {									
		
		if (!hkshDownloadCompleted) {
			// The auth code from WebServiceAuth fills the format specifier in the URL template.
			String url = String.format(ExtendedApplication.shPriceUrlTemplate, WebServiceAuth.getInstance().getLanberelWebServiceAuthCode());
			String message = "hkshMapping : " + ExtendedApplication.shPriceUrlTemplate;
			try {
				HttpClient2.getInstance().get(url, new Callback() {
			
					@Override
					public void onFailure(Call arg0, IOException arg1) {
					}

					@Override
					public void onResponse(Call arg0 , Response rep ) 
							throws IOException {
						
						// A non-success HTTP status throws before the body is parsed, leaving the
						// list and flag unchanged.
						if (!rep.isSuccessful())
							throw new IOException("Unexpected code " + rep);
						try {
							
						    // The whole body is read and decoded as UTF-8 before it is parsed as
						    // JSON.
						    String strr = new String(rep.body().bytes(), "UTF-8");
						    JSONObject jso = new JSONObject(strr);
							int sc = jso.getInt("sc");
							// Only sc 0 is treated as success; any other value adds nothing.
							if (sc == 0) {
								JSONArray rl = jso.getJSONArray("rl");
								for (int i = 0; i < rl.length(); i++) {
									// If a key is missing, newInstance returns an entry with all
									// four codes empty, and that entry is still added.
									HKSHMappingEntry oneEntry = HKSHMappingEntry.newInstance(rl.getJSONObject(i));
									String tmp = "SHHKDownload : " + oneEntry.ec1 + " " + oneEntry.ec2 +  oneEntry.pc1 + " " + oneEntry.pc2;
									// Entries are added one at a time under the list lock, so a
									// concurrent lookup can see a partly loaded feed.
									synchronized (hkshMapping) { hkshMapping.add(oneEntry); }
								}
								// Set only after the whole array has been added. An exception
								// partway through skips this line, so a later call downloads again
								// and re-appends the entries already added.
								hkshDownloadCompleted = true;
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
			            
					}
				}); 
				
				
			} catch (Exception e) {
				// Catches exceptions thrown while starting the request; later failures arrive in
				// the callback instead.
				e.printStackTrace();
			}
		}
		
		
		// The Shenzhen feed follows the same steps with its own URL template and flag, but its
		// entries go into the same shared list.
		if (!hkszDownloadCompleted){
			
			String url = String.format(ExtendedApplication.szPriceUrlTemplate, WebServiceAuth.getInstance().getLanberelWebServiceAuthCode());
			try {
				HttpClient2.getInstance().get(url, new Callback() {
			
					@Override
					public void onFailure(Call arg0, IOException arg1) {
					}

					@Override
					public void onResponse(Call arg0 , Response rep ) 
							throws IOException {
						
						if (!rep.isSuccessful())
							throw new IOException("Unexpected code " + rep);
						try {
							
						    String strr = new String(rep.body().bytes(), "UTF-8");
						    JSONObject jso = new JSONObject(strr);
							int sc = jso.getInt("sc");
							if (sc == 0) {
								JSONArray rl = jso.getJSONArray("rl");
								for (int i = 0; i < rl.length(); i++) {
									HKSHMappingEntry oneEntry = HKSHMappingEntry.newInstance(rl.getJSONObject(i));
									String tmp = "SHHKDownload : " + oneEntry.ec1 + " " + oneEntry.ec2 +  oneEntry.pc1 + " " + oneEntry.pc2;
									synchronized (hkshMapping) { hkshMapping.add(oneEntry); }
								}
								// Only this feed's flag is set, so the two feeds complete and
								// retry independently.
								hkszDownloadCompleted = true;
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
			            
					}
				}); 
			
			} catch (Exception e) {
					e.printStackTrace();
			}
		}
	}
	
	/**
	 * Accepts only "SHA" or "SZA" as the exchange code. Any other code returns null, for example
	 * ("600000", "XYZ"). A null exchangeCode also returns null, because the NullPointerException
	 * is caught and discarded.
	 */
	public String hkexProductCode(String shaProductCode, String exchangeCode) {
		
		try {
			if (exchangeCode.equals("SHA") || exchangeCode.equals("SZA"))
				return hkexProductCode(shaProductCode);
		} catch (Throwable e) {
			
		}
		return null;
	}
	
	/**
	 * Same exchange-code gate as above, applied to the reverse lookup.
	 */
	public String shaProductCode(String hkexProductCode, String exchangeCode) {
		
		try {
			if (exchangeCode.equals("SHA") || exchangeCode.equals("SZA"))
				return shaProductCode(hkexProductCode);
		} catch (Throwable e) {
			
		}
		return null;
	}
	
	
	/**
	 * Triggers the download, then scans the list in order under its lock. It returns pc1 of the
	 * first entry whose pc2 matches the input once the input is padded to 5 digits. It returns
	 * null if nothing matches or if anything throws.
	 */
	public String hkexProductCode(String shaProductCode) {										
		
		try {
			downloadHKSHProduct();
			
			synchronized (hkshMapping) {
			for (int i = 0; i < hkshMapping.size(); i++) {
				HKSHMappingEntry oneEntry = hkshMapping.get(i);
				String hkexCode = oneEntry.getHKEXProductCodeFromSHAProductCode(shaProductCode);
				if (hkexCode != null)
					return hkexCode;
			}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Reverse of the lookup above: returns pc2 of the first entry whose pc1 matches the padded HK
	 * code, or null.
	 */
	public String shaProductCode(String hkexProductCode) {									
		
		try {
			downloadHKSHProduct();
			synchronized (hkshMapping) {
			for (int i = 0; i < hkshMapping.size(); i++) {
				HKSHMappingEntry oneEntry = hkshMapping.get(i);
				String shaCode = oneEntry.getSHAProductCodeFromHKEXProductCode(hkexProductCode);
				if (shaCode != null)
					return shaCode;
			}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
}
