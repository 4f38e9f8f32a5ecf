/*
 * Groups static helpers for license text, random bytes, tree-layout arithmetic and text-pane
 * editing, plus a small hashing object. buildLicenseText renders a SupportInfoManager's license,
 * certificate, validity and support fields as labelled lines. An instance holds a byte array and
 * an algorithm name, and computeDigest hashes them through MessageDigest. The layout helpers read
 * and update the shared cursor, offset, size and spacing fields of one LayoutInfo, choosing the
 * axis from the view's ZoomStyle.vertical flag, so they must run in order on that object during a
 * pass. The text helpers edit a JTextPane document in place by removing and reinserting a range.
 */
package jp.or.solnonia.common.license;

import java.awt.Color;
import java.awt.Rectangle;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import jp.or.solnonia.common.exception.LicenseException;
import jp.or.solnonia.common.activation.SupportInfoManager;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.view.DiagramView;
import jp.or.solnonia.common.ui.view.LayoutInfo;
import jp.or.solnonia.common.ui.zoom.HistoryBuffer;
import jp.or.solnonia.common.ui.zoom.ZoomStyle;
import jp.or.solnonia.common.util.ByteUtils;


public class LicenseUtil {

    /**
     * Any name MessageDigest recognizes can replace this through setDigestAlgorithm; an unknown
     * one only fails when computeDigest runs.
     */
    private String digestAlgorithm = "SHA-256";
    private boolean valid = true;
    private byte[] data = null;
    private boolean active = true;
    /**
     * Shared by every caller of randomBytes and created on its first call.
     */
    private static SecureRandom random;

    /**
     * Returns null for a null aInfo; otherwise the certificate, validity and key material are
     * dereferenced without checks, so each must be non-null. The output is blank-line separated
     * groups: the ID, the certificate type fields, the validity range, then the support fields.
     * With hideHashes true the two hash lines are left out and the text ends with a newline;
     * otherwise it ends, without one, after the user hash in hex.
     */
    public static String buildLicenseText(SupportInfoManager aInfo, boolean hideHashes) {
    	if (aInfo == null) return null;
    	
    	int id = aInfo.getLicenseType();
    	Certificate certificate = aInfo.getCertificate();
    	Validity validity = aInfo.getDeviceId();

    	StringBuilder builder = new StringBuilder();
    	builder.append("License ID: " + id); builder.append("\n\n");
    	
    	builder.append("Type: " + certificate.getType().toString()); builder.append("\n");
    	builder.append("Type-MajorVersionPurchased: " + certificate.getMajorVersionPurchased());	builder.append("\n");
    	builder.append("Type-Subscription: " + certificate.getSubscription());	builder.append("\n");
    	builder.append("Type-Personal: " + certificate.getPersonal());	builder.append("\n\n");
    	
    	builder.append("Validity-NotBefore: " + validity.getNotBefore()); builder.append("\n");
    	builder.append("Validity-NotAfter: " + validity.getNotAfter()); builder.append("\n\n");
    	
    	builder.append("Support ID: " + aInfo.getEncodedActivation()); builder.append("\n");
    	builder.append("Support-ActivationDate: " + aInfo.getKeyMaterial().getActivationDate()); builder.append("\n");
    	
    	if (!hideHashes) {
        	builder.append("Support-DeviceIDHash: " + aInfo.getDeviceHashText()); builder.append("\n");
        	builder.append("Support-UserIDHash: " + ByteUtils.bytesToHex(aInfo.getUserHash()));
    	}
    	
    	return builder.toString();
    }

    /**
     * Fills a new array of len bytes from the shared generator; len 0 gives an empty array and a
     * negative len throws NegativeArraySizeException.
     */
    public static byte[] randomBytes(int len) {
    	if (random == null) random = new SecureRandom();
        byte[] bytes = new byte[len];        
        random.nextBytes(bytes);
        return bytes;
    }
    
    
    public LicenseUtil() {
    }

    public LicenseUtil(byte[] data) {
        this.data = data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setValid(boolean valid) {
        this.valid = false;
    }

    public void setDigestAlgorithm(String type) {
        this.digestAlgorithm = type;
    }
    
    /**
     * Hashes the whole current data array with the configured algorithm; returns null when no data
     * is set, and turns an unknown algorithm name into a LicenseException carrying the JCA
     * message.
     */
    public byte[] computeDigest() throws LicenseException {
        try {
			if(this.data == null){
			    return null;
			}

			MessageDigest hashing = MessageDigest.getInstance(this.digestAlgorithm);
        
			byte[] digest = hashing.digest(this.data);

			return digest;
        } catch (NoSuchAlgorithmException nsae) {
            throw new LicenseException(nsae.getMessage());
        }
    }
    
    /**
     * Stores aData as the instance's data before hashing, so it stays set for later computeDigest
     * calls.
     */
    public byte[] hashData(byte[] aData) throws LicenseException {
    	setData(aData);
    	return computeDigest();
    }



	/**
	 * Puts the node in its allocated cell, centered across the cross axis and inset by half the
	 * level spacing on the other. Vertical example: allocated height 100, node height 40 and
	 * levelSpacing 20 give offsetY 30 and x = cursorX + 10; offsetX then becomes the node width +
	 * 10, the distance used along that axis.
	 */
	public static void placeCentered(GraphNode thisNode, LayoutInfo layout, DiagramView view) {
		ZoomStyle style = view.getOptions();
        boolean vertical = style.vertical;
		if (vertical) {
			layout.nodeWidth = thisNode.getSize().width;
			layout.nodeHeight = thisNode.getSize().height;
			// Integer division, so with allocated height 101 and node height 40 there are 30
			// pixels above and 31 below.
			int offsetY = (thisNode.getAllocatedSize().height - layout.nodeHeight) / 2;
			thisNode.setBounds(new Rectangle(layout.cursorX + (int)(layout.levelSpacing / 2), layout.cursorY + offsetY, layout.nodeWidth, layout.nodeHeight));
			layout.offsetX = thisNode.getBounds().width + (int)(layout.levelSpacing / 2);
		}
		else {
			layout.nodeWidth = thisNode.getSize().width;
			layout.nodeHeight = thisNode.getSize().height;
			int offsetX = (thisNode.getAllocatedSize().width - layout.nodeWidth) / 2;
			thisNode.setBounds(new Rectangle(layout.cursorX + offsetX, layout.cursorY + (int)(layout.levelSpacing / 2), layout.nodeWidth, layout.nodeHeight));
			layout.offsetY = thisNode.getBounds().height + (int)(layout.levelSpacing / 2);
		}
	}

	/**
	 * Adds half the sibling spacing to offsetX in horizontal mode or to offsetY in vertical mode;
	 * the cast truncates, so spacing 15 adds 7.
	 */
	public static void addHalfSpacing(LayoutInfo layout, DiagramView view) {
		ZoomStyle style = view.getOptions();
        boolean vertical = style.vertical;
		if (!vertical) {
			layout.offsetX += (int)(layout.siblingSpacing / 2);			
		}
		else {
			layout.offsetY += (int)(layout.siblingSpacing / 2);
		}
	}

	/**
	 * Sizes the node's cell as its size plus spacing and lays the node out in it with a zero
	 * shift. Vertical example: node 80x30, siblingSpacing 10 and levelSpacing 20 give a 120x40
	 * total; horizontal mode swaps which spacing goes with which side, giving 100x50.
	 */
	public static void measureBox(GraphNode thisNode, LayoutInfo layout, DiagramView view) {
        ZoomStyle style = view.getOptions();
        boolean vertical = style.vertical;
		layout.nodeWidth = thisNode.getSize().width;
		layout.nodeHeight = thisNode.getSize().height;
		if (vertical) {
			layout.totalHeight = layout.nodeHeight + layout.siblingSpacing;
			layout.totalWidth = layout.nodeWidth + layout.levelSpacing * 2;
		}
		else {
			layout.totalHeight = layout.nodeHeight + layout.levelSpacing;
			layout.totalWidth = layout.nodeWidth + layout.siblingSpacing * 2;
		}
		// The totals are truncated to int because layout takes int sizes.
		layout.boxWidth = (int)layout.totalWidth;
		layout.boxHeight = (int)layout.totalHeight;
		thisNode.layout(layout.boxWidth, layout.boxHeight, 0);
	}

	/**
	 * Moves the offset along the main axis by the node's own getOffset value: offsetX when
	 * horizontal, offsetY when vertical.
	 */
	public static void advanceByWidth(GraphNode thisNode, LayoutInfo layout, DiagramView view) {
		ZoomStyle style = view.getOptions();
        boolean vertical = style.vertical;
		if (!vertical) {
			layout.offsetX += thisNode.getOffset();
		}
		else {
	        layout.offsetY += thisNode.getOffset();
	    }
	}
	
	/**
	 * Places the node at base plus offset, then moves the offset past its allocated size plus
	 * sibling spacing, so repeated calls lay siblings out in a row or column. The gap comes from
	 * the style one level deeper; half of it shifts y in horizontal mode and x in vertical mode.
	 * Horizontal example: allocated width 50, siblingSpacing 10 and offsetX 0 put this node at
	 * baseX and leave offsetX at 60 for the next.
	 */
	public static void placeSequential(GraphNode thisNode, LayoutInfo layout, DiagramView view, int level) {
		layout.nodeWidth = thisNode.getSize().width;
		layout.nodeHeight = thisNode.getSize().height;
        ZoomStyle style = view.getOptions();
        boolean vertical = style.vertical;

        HistoryBuffer h = style.getStyleAt(level+1, false); 
        if (!vertical) {
        	float gap = h.spacing.gapY;
        	thisNode.setBounds(new Rectangle(layout.baseX + layout.offsetX, layout.cursorY + layout.offsetY + (int)(gap / 2), layout.nodeWidth, layout.nodeHeight));

        	layout.offsetX += (int)(thisNode.getAllocatedSize().width + layout.siblingSpacing);
        }
        else {
            float gap = h.spacing.gapY;
        	thisNode.setBounds(new Rectangle(layout.baseX + layout.offsetX + (int)(gap / 2), layout.cursorY + layout.offsetY, layout.nodeWidth, layout.nodeHeight));

        	layout.offsetY += (int)(thisNode.getAllocatedSize().height + layout.siblingSpacing);
        }
	}

	/**
	 * Adds each width plus sibling spacing to totalWidth and keeps totalHeight at the tallest node
	 * seen, whatever the orientation, so the totals must be reset before the first sibling.
	 */
	public static void accumulateSize(GraphNode thisNode, LayoutInfo layout, DiagramView view) {
        layout.totalWidth += thisNode.getAllocatedSize().width + layout.siblingSpacing;
        if (layout.totalHeight < thisNode.getAllocatedSize().height) 
        	layout.totalHeight = thisNode.getAllocatedSize().height;
	}

	/**
	 * Moves the cursor itself past the node by allocated size plus sibling spacing on the main
	 * axis; advanceCursor makes the same step on the offset instead.
	 */
	public static void offsetCursor(GraphNode thisNode, LayoutInfo layout, DiagramView view) {
        ZoomStyle style = view.getOptions();
        boolean vertical = style.vertical;
        if (!vertical) {
			layout.cursorX += (int)(thisNode.getAllocatedSize().width + layout.siblingSpacing);
		}
		else {
			layout.cursorY += (int)(thisNode.getAllocatedSize().height + layout.siblingSpacing);
		}
	}

    /**
     * Makes the same step as offsetCursor but on offsetX or offsetY, leaving the cursor untouched.
     */
    public static void advanceCursor(GraphNode thisNode, LayoutInfo layout, DiagramView view) {
        ZoomStyle style = view.getOptions();
        boolean vertical = style.vertical;
        if (!vertical) {
            layout.offsetX += (int)(thisNode.getAllocatedSize().width + layout.siblingSpacing);
        }
        else {
            layout.offsetY += (int)(thisNode.getAllocatedSize().height + layout.siblingSpacing);
        }
    }

	/**
	 * Orientation-aware form of accumulateSize: sums along the main axis and keeps the maximum
	 * across it. Horizontal example with siblingSpacing 10, starting from zero with nodes 40x30
	 * then 60x50: totalWidth becomes 50 then 120, totalHeight 30 then 50.
	 */
	public static void trackMaxSize(GraphNode thisNode, LayoutInfo layout, DiagramView view) {
        ZoomStyle style = view.getOptions();
        boolean vertical = style.vertical;
        if (!vertical) {
			layout.totalWidth += thisNode.getAllocatedSize().width + layout.siblingSpacing;

			float innerHight = thisNode.getAllocatedSize().height;
			if (layout.totalHeight < innerHight) 
				layout.totalHeight = innerHight;
		}
		else {
			layout.totalHeight += thisNode.getAllocatedSize().height + layout.siblingSpacing;

			float innerWidth = thisNode.getAllocatedSize().width;
			if (layout.totalWidth < innerWidth) 
				layout.totalWidth = innerWidth;
		}
	}

	/**
	 * Fits the totals to this node's current bounds, then lays it out. If the node is larger
	 * across the cross axis than the running total, the total grows to node size plus the
	 * after-style gap, and half of that growth becomes the shift passed to layout. The main-axis
	 * total then grows by the node size plus sibling spacing when vertical, or level spacing when
	 * horizontal. Vertical example: innerHeight 100, gapY 10 and totalHeight 60 give a shift of 25
	 * and a totalHeight of 110.
	 */
	public static void layoutWithSpacing(GraphNode thisNode, LayoutInfo layout, HistoryBuffer afterStyle, DiagramView view) {
		int innerWidth = thisNode.getBounds().width;
		int innerHeight = thisNode.getBounds().height;

		ZoomStyle style = view.getOptions();
        boolean vertical = style.vertical;
        int newSizeX = 0;
		if (vertical) {
			if (innerHeight > layout.totalHeight) {
				newSizeX = (int)((innerHeight + afterStyle.spacing.gapY - layout.totalHeight) / 2);
				layout.totalHeight = innerHeight + afterStyle.spacing.gapY;
			}
			layout.totalWidth += innerWidth + layout.siblingSpacing;
			thisNode.layout((int)layout.totalWidth, (int)layout.totalHeight, newSizeX);
		}
		else {
			if (innerWidth > layout.totalWidth) {
				newSizeX = (int)((innerWidth + afterStyle.spacing.gapX - layout.totalWidth) / 2);
				layout.totalWidth = innerWidth + afterStyle.spacing.gapX;
			}
			layout.totalHeight += innerHeight + layout.levelSpacing;
			thisNode.layout((int)layout.totalWidth, (int)layout.totalHeight, newSizeX);
		}
	}

	
	/**
	 * Replaces len characters at offset with repl, inserted with null attributes; a
	 * BadLocationException is printed and swallowed, so the caller gets no failure signal.
	 */
	public static void replaceText(JTextPane txt, int offset, int len, String repl) {
		Document doc = txt.getDocument();
		try {
			doc.remove(offset, len);
			doc.insertString(offset, repl, null);
		}
		catch (BadLocationException ee) {
			ee.printStackTrace();
		}
	}	
	
	/**
	 * Restyles a range by reading its text, removing it and reinserting the same text at the same
	 * offset, so content and length stay the same. With onCurrent the range becomes bold white on
	 * blue; otherwise it is reinserted with null attributes. Errors are printed, not thrown.
	 */
	public static void highlightText(JTextPane txt, int offset, int len, boolean onCurrent) {
		Document doc = txt.getDocument();
		try {
			String orig = doc.getText(offset, len);
			doc.remove(offset, len);
			SimpleAttributeSet ass = new SimpleAttributeSet();
			if (onCurrent) {
				StyleConstants.setForeground(ass, Color.WHITE);
				StyleConstants.setBackground(ass, Color.BLUE);
				StyleConstants.setBold(ass, true);
			}
			else {
				ass = null;
			}
			doc.insertString(offset, orig, ass);
		}
		catch (BadLocationException ee) {
			ee.printStackTrace();
		}
	}	
	

    /**
     * Rounds current down to a whole second in milliseconds, so 12345 becomes 12000; Java's
     * remainder keeps the sign, so -1500 becomes -1000.
     */
    public static long truncateToSecond(long current, long modiTime) {
        long newtime = current - current % 1000;
        return newtime;
    }	    
}
