/*
 * Builds a TWMNode tree from a Twilog XML export. read streams the file with StAX, and the first
 * tweets element becomes the root. Each tweet element starts a node that its id, time and text
 * children fill in. When the tweet closes, it is filed under a year/month folder and a day folder,
 * each found or made by getOrCreateDir. The two date formats are static fields created once in the
 * static block and shared by every call.
 */
package jp.or.solnonia.common.util.format;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/** Twilog形式からTWM形式へ変換する。
 *  
 *
 */
public final class TwilogImporter {
    
    /**
     * timeFormat parses the tweet time text. dateFormat yields the "yyyy/MM dd" key, whose space
     * separates the month folder name from the day digits.
     */
    private static SimpleDateFormat timeFormat = null;
    private static SimpleDateFormat dateFormat = null;
    
    static {
        final Locale loc = Locale.getDefault();
        timeFormat = new SimpleDateFormat("yyMMdd HHmmss", loc);
        dateFormat = new SimpleDateFormat("yyyy/MM dd", loc);
    }

    public static TWMNode read(final String filePath) throws FileNotFoundException, XMLStreamException {
        final XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        DataDirNode root = null;
        DataDirNode tweet = null;

        // The stream is closed in the finally block. A parse error propagates as
        // XMLStreamException, and no partial tree is returned.
        final InputStream in = new BufferedInputStream(new FileInputStream(filePath));
        try {
        final XMLStreamReader reader = factory.createXMLStreamReader(in, "UTF-8");
                
        int loadCount = 0;
        while (reader.hasNext()) {
            int event = reader.next();

            switch (event) {
            case XMLStreamConstants.START_ELEMENT: {
                final String localName = reader.getName().getLocalPart();

                // Only the first tweets element becomes the root; a later one is built but not
                // kept.
                if (localName.equals("tweets")) {
                    final DataDirNode tweetsDir = new DataDirNode();
                    tweetsDir.setName("インポートしたツイログ");
                    tweetsDir.setAttribute("System.File", "ImportFrom", "twilog");
                    if(root == null){
                        root = tweetsDir;
                        AppEnvironment.logDebug("Read top elem.", 1);
                    }
                } else if (localName.equals("tweet")) {
                    tweet = new DataDirNode();
                } else if (localName.equals("id")) {
                    // id, time and text fill the node created by the most recent tweet start
                    // element. getElementText reads up to that element's end tag.
                    tweet.setId(reader.getElementText());
                }
                else if (localName.equals("time")) {
                    final String timeString = reader.getElementText();
                    // A time that fails to parse yields null, and the node's created time is then
                    // left unset here.
                    Date d = parseTime(timeString);
                    if(d != null)
                        tweet.setCreated(d.getTime());
                }
                else if (localName.equals("text")) {
                    final String text = reader.getElementText();
                    tweet.setText(text);
                    // Texts longer than 8 characters are named through truncateWithSuffix with
                    // limit 8 and suffix "..."; shorter texts become the name whole.
                    if(text.length() > 8) {
                        tweet.setName(CharTypes.truncateWithSuffix(text, 8, "...", false));
                    }else {
                        tweet.setName(text);
                    }
                }
                break;
            }
            case XMLStreamConstants.END_ELEMENT: {
                final String localName = reader.getName().getLocalPart();
                // Tweets are filed only after a root exists. The key "yyyy/MM dd" splits on its
                // space into "yyyy/MM" for the month folder and "dd" for the day folder, so tweets
                // from the same day share one folder.
                if (localName.equals("tweet")) {
                    if(root != null) {
                        Date createdDate = new Date(tweet.getCreated());
                        String dateKey = formatDate(createdDate);
                        if (dateKey != null) {
                            String[] dateParts = dateKey.split(" ");
                            final DataDirNode monthDir = getOrCreateDir(root, dateParts[0]);
                            // monthDir is the year/month folder and dayDir is the day folder
                            // under it, named with 日 appended to the day digits.
                            final DataDirNode dayDir = getOrCreateDir(monthDir, dateParts[1] + "日");
                            if(monthDir != null) {
                                dayDir.addChild(tweet);
                                AppEnvironment.logDebug("Add record (" + loadCount + ") .", 3);
                                // loadCount only numbers the debug log lines.
                                loadCount++;
                            }
                        }
                            
                    }
                }
                break;
            }
            default: {
            }
            }
        }
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return root;
    }

    /**
     * Returns null on ParseException instead of throwing, so one bad timestamp does not stop the
     * import.
     */
    private static Date parseTime(final String timeString) {
        Date date = null;
        try {
            date = timeFormat.parse(timeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
    
    /**
     * Any formatting exception yields null, and the caller then leaves that tweet out of the tree.
     */
    private static String formatDate(final Date date) {
        
        String value = null;
        try {
            value = dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * A child with this name is reused only if it is a directory. Otherwise a new directory with
     * that name is added, even beside a non-directory child of the same name.
     */
    private static DataDirNode getOrCreateDir(final DataDirNode parentDir, final String dateKey) {
        DataDirNode answer = null;
        TWMNode thatNode = parentDir.getChildByName(dateKey);
        if(thatNode != null && thatNode.isDirectory()) {
            answer = (DataDirNode) thatNode;
        }
        else {
            answer = new DataDirNode(dateKey);
            parentDir.addChild(answer);
        }
        return answer;
    }

}
