package evtevan;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class JEditorPaneHlink extends JEditorPane implements HyperlinkListener {
    
	private static final long serialVersionUID = -1413741142163518526L;
	private JFrame fOwner;
    private static final String sEMPTY = "";

    public JEditorPaneHlink(JFrame fOwner) {
        this.fOwner = fOwner;
        setEditable( false ); 
        addHyperlinkListener(this);
        setAutoscrolls(true);
    }
    
    /**
     * False for a null URL, an unknown host or a reachability IO error, each after a message to
     * the owner frame.
     */
    private boolean checkPage(URL u){
    	if (u == null) return false;
    	boolean bResult = true;
    	String host = u.getHost();
    	InetAddress ia = null;
    	try {
			ia = InetAddress.getByName(host);
		} catch (UnknownHostException uhe) {
			Msg.okMsg(fOwner, "No Inet Address for host  " + host);
			bResult = false;
		} catch (NullPointerException npe) {
			Msg.okMsg(fOwner, "Web address not reachable\n" + u.toString() + "\n( " + host + " )");
			bResult = false;
		}
    	// A failed lookup has been reported above, so there is nothing to probe.
    	if (!bResult) return bResult;
    	try {
			ia.isReachable(5000);
		} catch (IOException e1) {
			Msg.okMsg(fOwner, "Web address not reachable\n" + u.toExternalForm() + "\n( " + ia.getHostName() + " )");
			bResult = false;
		}
    	return bResult;
    }

    @Override
	public void setPage(URL u) { 
    	// Nothing is loaded unless the host check passes.
    	if (!checkPage(u)) return;
    	String xf = u.toExternalForm(); 
    	try {
			super.setPage(u);
			new PageWaiter(xf).start();
		} catch (IOException e) {
			Msg.okMsg(fOwner, "Load Error\nCannot load URL " + xf); 
		}
    }

    /** Set the URL Page by Text
     * Loading the page is asynchronous and may take much time,
     * hence the threaded waiting loop
     */
    @Override
	public void setPage(String xf) { 
    	try {
   			super.setPage(xf);
   			new PageWaiter(xf).start();
		} catch (IOException e) {
			Msg.okMsg(fOwner, "Load Error\nCannot load URL " + xf); 
		} 
    }
 
    /** Set the Text of the contained document 
     * This does not use the threaded waiting loop,
     * as this Text has already been loaded and
     * this "load" is very quick
     * Just set Caret and get out 
     */
    @Override
	public void setText(String t){
    	super.setText(t);
    	setCaretPosition(0); // to start of page
    }	
    
    public void hyperlinkUpdate(HyperlinkEvent hlevent) {
        // Only clicks follow a link; hovering over one does nothing.
        if (hlevent.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {       
            setPage(hlevent.getURL());
        }
    }
    
    class PageWaiter extends Thread{
    	String uExtForm = null;
       	PageWaiter(){}
    	PageWaiter(String uExtForm){
        	this.uExtForm = uExtForm;
    	}

    	/**
    	 * Polls every 50 ms until the page is set and matches the requested form. Both loops share
    	 * tCount, so they stop after 100 polls in all, about 5 s. Interrupts are ignored.
    	 */
    	public void run() {
    		int quarter = 250;
    		int napies = 50;
    		int tCountLimit = 100;
    		if (uExtForm != null) {
    			String pageExtForm = null;
    			int tCount = 0;
    			while (tCount++ < tCountLimit && getPage() == null)
    				nap(napies);
    			if (tCount < tCountLimit)
    				pageExtForm = getPage().toExternalForm();
    			else
    				pageExtForm = sEMPTY;
    			while (tCount < tCountLimit && (getPage() == null || !pageExtForm.equals(uExtForm))) {
    				tCount++;
    				if (getPage() != null)
    					pageExtForm = getPage().toExternalForm();
    				nap(napies);
    			}
    		} else
    			nap(quarter);
    	}
 
    	private void nap(int ms){
    		if (ms < 1)
    			return;
    		try {
				sleep(ms);
			} catch (InterruptedException e) {
			}
    	}
    }
}
