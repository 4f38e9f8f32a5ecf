/*
 * Converts between a TWMNode tree and FreeMind-style mind map XML using StAX. write opens the
 * file, emits the map root element and recurses through writeNode, which maps each node's id,
 * colors, link, name, dates, note, arrow links and children to a node element. A static flag makes
 * the MapStyle hook appear once per write. read streams a file back, keeping the chain of open
 * nodes on a stack, capturing rich content into string builders and attaching arrow links, icons
 * and reminders to the node currently open. It prints and swallows any exception and returns
 * whatever root was built by then.
 */
package jp.or.solnonia.common.util.format;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Date;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.util.ObjectStack;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.html.HtmlLinkConverter;
import jp.or.solnonia.common.util.treemodel.NodeLink;
import jp.or.solnonia.common.util.treemodel.AttributeMap;
import jp.or.solnonia.common.util.treemodel.TaskInfo;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.content.ContentType;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

public final class MindMapXml {

    private static boolean hookWritten = false;

    public static void write(final String filePath, final TWMNode aTWMNode) throws IOException, XMLStreamException {
        final XMLOutputFactory factory = XMLOutputFactory.newInstance();
        factory.setProperty("javax.xml.stream.isRepairingNamespaces", Boolean.TRUE);

        // The flag is reset on every call so that the hook lands inside the first node written,
        // the root, on each export.
        hookWritten = false;

        // The null check runs before the FileOutputStream is opened, so a null tree leaves any
        // existing file untouched and creates no new one.
        if (aTWMNode == null) {
            AppEnvironment.logDebug("TWMNode == null. abort.", 2);
            return;
        }

        final FileOutputStream fo = new FileOutputStream(filePath);
        try {

        final XMLStreamWriter writer = factory.createXMLStreamWriter(new OutputStreamWriter(fo, "UTF-8"));
        writer.writeStartElement("map");
        writer.writeAttribute("version", "1.1.0");

        writer.writeComment("To view this file, download free mind mapping software Freemind from http://freemind.sourceforge.net");

        writeNode(writer, aTWMNode);

        writer.writeEndElement(); // map
        writer.close();
        } finally {
            fo.close();
        }
    }

    /**
     * Writes one node element and then its subtree, depth first. Every attribute must be written
     * before the first child element (richcontent, arrowlink, hook or node), because StAX accepts
     * attributes only directly after a start element.
     */
    private static void writeNode(XMLStreamWriter writer, final TWMNode targetNode) throws XMLStreamException {
        // These strings come from CharTypes.longToString; the first "EP:" in each is stripped when
        // the CREATED and MODIFIED attributes are written.
        final String created = CharTypes.longToString(targetNode.getCreated());
        final String modified = CharTypes.longToString(targetNode.getLastModified());

        final String nodeName = targetNode.getName();
        final String comment = targetNode.getText();
        final String id = targetNode.getId();
        final AttributeMap store = targetNode.getAttributes();
        final NodeLink[] links = targetNode.getLinks();

        // Fill and title colors are read from the System.UI.Node group of the attribute store and
        // written with a leading "#", so FillColor ffcc00 becomes BACKGROUND_COLOR="#ffcc00".
        String bgColor = null;
        if (null != store)
            bgColor = store.get("System.UI.Node", "FillColor");
        String textColor = null;
        if (null != store)
            textColor = store.get("System.UI.Node", "TitleColor");

        String link = null;
        final String fileLink = DataDirNode.getFileLink(targetNode);
        final String urlLink = DataDirNode.getUrlLink(targetNode);

        // Only one LINK attribute can be written. When a node has both kinds, the URL link wins
        // because it is assigned last.
        if (fileLink != null)
            link = fileLink;
        if (urlLink != null)
            link = urlLink;

        writer.writeStartElement("node");
        if (id != null)
            writer.writeAttribute("ID", id);
        if (textColor != null)
            writer.writeAttribute("COLOR", "#" + textColor);
        if (bgColor != null)
            writer.writeAttribute("BACKGROUND_COLOR", "#" + bgColor);
        if (link != null) {
            writer.writeAttribute("LINK", link);
        }

        // A non-empty name is written with one trailing space, so "Plan" becomes TEXT="Plan ". An
        // empty or null name writes no TEXT attribute.
        String text = null;
        if (nodeName != null && !nodeName.equals("")) {
            text = nodeName + " ";
        }
        if (text != null) {
            writer.writeAttribute("TEXT", text);
        }
        if (created != null)
            writer.writeAttribute("CREATED", created.replaceFirst("EP:", ""));
        if (modified != null)
            writer.writeAttribute("MODIFIED", modified.replaceFirst("EP:", ""));

        // The note goes into a richcontent element of TYPE NOTE. Plain text is wrapped in html,
        // head, body and p here; any other content is handed to HtmlLinkConverter.writeHtml.
        if (comment != null && !comment.equals("")) {

            writer.writeStartElement("richcontent");
            writer.writeAttribute("TYPE", "NOTE");

            if (targetNode.isPlainText()) {
                writer.writeStartElement("html");
                writer.writeStartElement("head");
                writer.writeEndElement(); // head
                writer.writeStartElement("body");
                writer.writeStartElement("p");
                // split drops trailing empty strings. So "a\nb" writes a, a br, then b, while
                // "a\n" writes only a, with no br.
                final String[] lines = comment.split("\n");
                for (int ix = 0; ix < lines.length; ix++) {
                    writer.writeCharacters(lines[ix]);
                    if (ix < lines.length - 1) {
                        writer.writeStartElement("br");
                        writer.writeEndElement(); // br
                    }
                }
                writer.writeEndElement(); // p
                writer.writeEndElement(); // body
                writer.writeEndElement(); // html
            } else {
                HtmlLinkConverter.writeHtml(writer, comment);
            }

            writer.writeEndElement(); // richcontent
        }

        // Null entries are skipped. Each other link becomes an arrowlink whose DESTINATION is the
        // target node id, with its LineColor written with a leading "#".
        if (links != null) {
            for (NodeLink arrow : links) {
                if (arrow == null)
                    continue;
                String dest = arrow.getLinkTargetId();
                String color = arrow.getAttributes().getValue("LineColor");
                String arrowdir = arrow.getAttributes().getValue("ArrowDir");

                writer.writeStartElement("arrowlink");
                writer.writeAttribute("DESTINATION", dest);
                if (color != null)
                    writer.writeAttribute("COLOR", "#" + color);

                // ArrowDir None, Source and Both map to fixed STARTARROW/ENDARROW pairs; any other
                // value writes neither attribute.
                if (arrowdir != null) {
                    switch (arrowdir) {
                    case "None":
                        writer.writeAttribute("STARTARROW", "None");
                        writer.writeAttribute("ENDARROW", "None");
                        break;
                    case "Source":
                        writer.writeAttribute("STARTARROW", "Default");
                        writer.writeAttribute("ENDARROW", "None");
                        break;
                    case "Both":
                        writer.writeAttribute("STARTARROW", "Default");
                        writer.writeAttribute("ENDARROW", "Default");
                        break;
                    }
                }

                writer.writeEndElement(); // arrowlink
            }
        }

        // hookWritten is static, so only the first node written after write resets the flag gets
        // the MapStyle hook, and all its descendants skip it.
        if (!hookWritten) {
            writer.writeStartElement("hook");
            writer.writeAttribute("NAME", "MapStyle");
            writer.writeEndElement();
            hookWritten = true;
        }

        // Containers are cast to DataDirNode, so every node that reports isContainer must be
        // one.
        if (targetNode.isDirectory()) {
            DataDirNode dir = (DataDirNode) targetNode;
            // Children are written after this node's note, arrow links and hook, so they nest
            // inside its node element in array order.
            final TWMNode[] children = dir.toChildArray();
            if (children != null) {
                for (TWMNode child : children) {
                    writeNode(writer, child);
                }
            }
        }

        writer.writeEndElement(); // node
    }

    /**
     * Parses a mind map file into a DataDirNode tree and returns its root, or null if no node
     * element was read. One event loop does all the work. curStack holds the ancestors of cur, and
     * typeStack gets one entry per open node element. The type string decides whether nested
     * elements and text are copied into the node builder, the note builder, or neither.
     */
    public static TWMNode read(final String filePath) {
        final ObjectStack curStack = new ObjectStack();
        final ObjectStack typeStack = new ObjectStack();
        DataDirNode root = null;
        DataDirNode cur = null;
        XMLInputFactory factory = XMLInputFactory.newInstance();
        // DTD support and external entities are switched off, so the parser resolves no content
        // from outside the file.
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        // These locals carry attribute values from the scan of a start element to the code that
        // handles that element, and some of them on to the matching end element.
        String type = "";
        String modifiedText = "";
        String createdText = "";
        String nodeSummary = "";
        String token = "";
        String linkurl = "";
        String linkType = "";
        String textColor = "";
        String bgColor = "";

        // reminder and the two builders stay null until a Parameters or richcontent element sets
        // them, and each is set back to null once consumed.
        String reminder = null;
        StringBuilder nodeRichContent = null;
        StringBuilder noteRichContent = null;

        curStack.setDebug(false);
        typeStack.setDebug(false);

        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(filePath));
            final XMLStreamReader reader = factory.createXMLStreamReader(in, "UTF-8");
            
            while (reader.hasNext()) {
                int event = reader.next();

                switch (event) {
                case XMLStreamConstants.START_ELEMENT: {
                    final String localName = reader.getName().getLocalPart();
                    // These four elements share one attribute scan. The line below clears only the
                    // listed fields, so linkType keeps the value from the last element that
                    // carried TYPE; token is cleared once a node has taken it.
                    if (localName.equals("node") || localName.equals("richcontent") || localName.equals("icon") || localName.equals("Parameters")) {

                        final int len = reader.getAttributeCount();
                        String attrName;
                        linkurl = modifiedText = createdText = nodeSummary = textColor = bgColor = null;
                        for (int ix = 0; ix < len; ix++) {
                            attrName = reader.getAttributeLocalName(ix);
                            if (attrName.equals("TEXT"))
                            // ノードの要約、概要、表題
                            {
                                nodeSummary = reader.getAttributeValue(ix);
                            }
                            if (attrName.equals("COLOR"))
                                textColor = reader.getAttributeValue(ix);
                            if (attrName.equals("BACKGROUND_COLOR"))
                                bgColor = reader.getAttributeValue(ix);
                            if (attrName.equals("LINK"))
                                linkurl = reader.getAttributeValue(ix);
                            if (attrName.equals("MODIFIED"))
                                modifiedText = reader.getAttributeValue(ix);
                            // ノードの最終更新日
                            if (attrName.equals("CREATED"))
                                createdText = reader.getAttributeValue(ix);
                            // ノードの作成日
                            if (attrName.equals("ID"))
                                token = reader.getAttributeValue(ix);
                            // Nodeの識別子
                            if (attrName.equals("TYPE"))
                                linkType = reader.getAttributeValue(ix);
                            // リッチコンテントの種別

                        }

                    }

                    // Each node element becomes a DataDirNode. Colors lose their first "#", so
                    // COLOR="#336699" is stored as TitleColor 336699.
                    if (localName.equals("node")) {
                        type = "Dir";


                        final DataDirNode dir = new DataDirNode();
                        if (bgColor != null) {

                            bgColor = bgColor.replaceFirst("#", "");
                            dir.setAttribute("System.UI.Node", "FillColor", bgColor);
                        }

                        if (textColor != null) {
                            textColor = textColor.replaceFirst("#", "");
                            dir.setAttribute("System.UI.Node", "TitleColor", textColor);
                        }

                        // Clearing token here means the end-of-node step can only apply an ID that
                        // a later scanned element carried while this node was current.
                        if (token != null)
                            dir.setId(token);
                        token = null;
                        dir.setCreated(CharTypes.parseLong(createdText));
                        dir.setLastModified(CharTypes.parseLong(modifiedText));

                        // A LINK with no URL scheme is taken as a local file path; it is converted
                        // to forward slashes and stored as a file link. A link with a scheme is
                        // stored as a URL link.
                        if (linkurl != null) {
                            String scheme = FileHelper.getUrlScheme(linkurl);
                            if (scheme == null) {
                                // ローカルファイルへのリンク
                                linkurl = FileHelper.toForwardSlashes(linkurl);
                                DataDirNode.setFileLink(dir, linkurl, "/", false);
                            } else {
                                // URLへのリンク
                                DataDirNode.setUrlLink(dir, linkurl);
                            }
                        }

                        // A summary wider than 39 display columns gets a shortened name from
                        // CharTypes.truncate with limit 30 and suffix "...", and the full summary
                        // is kept as the node text. A narrower summary becomes the name alone.
                        if (nodeSummary != null) {
                            if (CharTypes.displayWidth(nodeSummary) > 39) {
                                final String shorter = CharTypes.truncate(nodeSummary, 30, "...", true);
                                dir.setName(shorter);
                                dir.setText(nodeSummary);
                            } else {
                                dir.setName(nodeSummary);
                            }
                        }

                        // The first node becomes cur without touching the stack. Each later node
                        // pushes its parent and is added to it as a child, so while elements nest,
                        // cur is the innermost open node.
                        if (cur == null) {
                            cur = dir;
                        } else {

                            curStack.push(cur);
                            cur.addChild(dir);
                            AppEnvironment.logDebug("Set Dir at <" + cur.getName() + ">", 2);
                            cur = dir;

                        }

                        // root is fixed by the first node element and is what read returns.
                        if (root == null) {
                            root = dir;
                        }

                        // Pushing one "Dir" per node keeps typeStack in step with the node end
                        // elements that pop it.
                        typeStack.push(type);
                    } else if (localName.equals("richcontent")) {
                        // NODE starts capturing the node title as markup and NOTE starts capturing
                        // the note, each in a fresh builder. Any other TYPE value captures
                        // nothing.
                        switch (linkType) {
                        case "NODE":
                            type = "NodeRichContent";
                            nodeRichContent = new StringBuilder();
                            break;
                        case "NOTE":
                            type = "NoteRichContent";
                            noteRichContent = new StringBuilder();
                            break;
                        default:
                            type = "";
                        }

                    } else if (localName.equals("arrowlink")) {
                        // 矢印リンク

                        NodeLink link = new NodeLink();
                        // Only DESTINATION and COLOR are read. Every "#" is removed from the
                        // color, and an attribute map is created first if the new link has none.
                        int len = reader.getAttributeCount();
                        String attrName;
                        for (int idx = 0; idx < len; idx++) {
                            attrName = reader.getAttributeLocalName(idx);
                            switch (attrName) {
                            case "DESTINATION":
                                // リンク先
                                link.setLinkTargetId(reader.getAttributeValue(idx));
                                break;
                            case "COLOR": {
                                // カラー
                                String color = reader.getAttributeValue(idx);
                                AttributeMap linkAttributes = link.getAttributes();
                                if (linkAttributes == null) {
                                    linkAttributes = new AttributeMap();
                                    link.setAttributes(linkAttributes);
                                }
                                linkAttributes.putValue("LineColor", color.replace("#", ""));
                                break;
                            }
                            default:
                                // 未対応
                            }
                        }
                        // The link is attached to the node currently open, and continue goes
                        // straight on to the next event.
                        cur.addLink(link);
                        continue;
                    } else if (localName.equals("Parameters")) {
                        AppEnvironment.logDebug("Detect Parameters.", 1);

                        final int len = reader.getAttributeCount();
                        String attrName;
                        // reminder is reset on each Parameters element. Its REMINDUSERAT value is
                        // consumed when the enclosing node ends.
                        reminder = null;
                        for (int ix = 0; ix < len; ix++) {
                            attrName = reader.getAttributeLocalName(ix);
                            switch (attrName) {
                            case "REMINDUSERAT":
                                reminder = reader.getAttributeValue(ix);
                            }

                        }
                    } else if (localName.equals("icon")) {
                        // <icon BUILTIN="yes"/>
                        // <icon
                        // BUILTIN="button_ok"/>

                        AppEnvironment.logDebug("Detect icon.", 1);

                        final int len = reader.getAttributeCount();
                        String attrName;
                        for (int ix = 0; ix < len; ix++) {
                            attrName = reader.getAttributeLocalName(ix);
                            switch (attrName) {
                            case "BUILTIN":
                                String attrVal = reader.getAttributeValue(ix);
                                if (attrVal != null) {
                                    switch (attrVal) {
                                    // BUILTIN "yes" marks the current node as needing attention
                                    // and "button_ok" marks it as checked; other icon names are
                                    // ignored.
                                    case "yes":
                                        // チェック要求
                                        if(cur != null)
                                            cur.setAttention(true);
                                        break;
                                    case "button_ok":
                                        // チェック済み
                                        if(cur != null)
                                            cur.setChecked(true);
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // While rich content is being captured, every other element is rewritten
                        // as an opening tag with its attributes. Attribute values are
                        // entity-escaped for a note but copied unchanged for a node title.
                        if (type.equals("NodeRichContent")) {
                            if (nodeRichContent != null) {
                                nodeRichContent.append("<" + localName);
                                final int len = reader.getAttributeCount();
                                if (len > 0)
                                    nodeRichContent.append(" ");
                                for (int ix = 0; ix < len; ix++) {
                                    final String attrName = reader.getAttributeLocalName(ix);
                                    if (ix > 0)
                                        nodeRichContent.append(" ");
                                    nodeRichContent.append(attrName + "=\"" + reader.getAttributeValue(ix) + "\"");
                                }
                                nodeRichContent.append(">");
                            }
                        }
                        if (type.equals("NoteRichContent")) {
                            if (noteRichContent != null) {
                                noteRichContent.append("<" + localName);
                                final int len = reader.getAttributeCount();
                                if (len > 0)
                                    noteRichContent.append(" ");
                                for (int ix = 0; ix < len; ix++) {
                                    final String attrName = reader.getAttributeLocalName(ix);
                                    if (ix > 0)
                                        noteRichContent.append(" ");
                                    noteRichContent.append(attrName + "=\"" + escape(reader.getAttributeValue(ix)) + "\"");
                                }
                                noteRichContent.append(">");
                            }
                        }
                    }
                    break;
                }

                case XMLStreamConstants.END_ELEMENT: {

                    final String localName = reader.getLocalName();
                    if (localName.equals("node")) {

                        // Popping typeStack pairs this end element with its node start. The code
                        // below finishes cur before moving back to the parent.
                        type = (String) typeStack.pop();

                        if (type != null && type.equals("Dir")) {
                            if (token != null) {
                                if (cur.getId() == null) {
                                    cur.setId(token);
                                }
                            }
                            token = modifiedText = createdText = null;

                            // 自ノード自身を指すリンクは取り除く
                            final NodeLink foundLink = cur.getLink(cur.getId());
                            if (foundLink != null) {
                                cur.removeLinkId(cur.getId());
                            }

                            // A reminder turns the node into a task, reusing existing task data if
                            // there is any. The start date is parsed from "EP:" followed by the
                            // REMINDUSERAT value, and the due date is set to the negated current
                            // time in milliseconds. saveToNode writes the task back before
                            // reminder is cleared.
                            if (reminder != null) {
                                TaskInfo task = null;
                                if (TaskInfo.isTask(cur))
                                    task = TaskInfo.fromNode(cur);
                                else
                                    task = TaskInfo.createTask(cur);
                                final StringBuilder datePart = new StringBuilder();
                                datePart.append("EP:");
                                datePart.append(reminder);
                                AppEnvironment.logDebug("Detect Reminder date:" + datePart.toString() + " at [" + cur.getName() + "]", 1);

                                task.setStartDate(CharTypes.parseTime(datePart.toString()));
                                final Date reminderDate = new Date();
                                task.setDueDate(-reminderDate.getTime());
                                AppEnvironment.logDebug("DueDate: " + cur.getAttribute("System.Task", "DueDate"), 1);
                                task.saveToNode();
                                reminder = null;

                            }

                            // Popping restores the parent as cur for the elements that follow this
                            // closing node.
                            cur = (DataDirNode) curStack.pop();
                            if (cur != null) {
                                AppEnvironment.logDebug("Current <" + cur.getName() + ">", 2);
                            }
                        }
                    } else if (localName.equals("richcontent")) {
                        // Captured title markup is reduced to plain text, normalized and trimmed
                        // to become the name; it also becomes the text only when no note builder
                        // is open. A captured note is stored unchanged as HTML content.
                        if (nodeRichContent != null) {
                            final String nest = nodeRichContent.toString();
                            String unHeader = CharTypes.toPlainText(nest);
                            unHeader = CharTypes.normalize(unHeader).trim();
                            cur.setName(unHeader);
                            if (noteRichContent == null) {
                                cur.setText(unHeader);
                            }
                            nodeRichContent = null;
                        }
                        if (noteRichContent != null)
                        {
                            final String nest = noteRichContent.toString();
                            cur.setContentType(ContentType.HTML);
                            cur.setText(nest);
                            noteRichContent = null;
                        }

                        // Resetting type stops capture until the next richcontent element chooses
                        // a builder again.
                        type = "";

                    } else {
                        // Appending the matching closing tag keeps the captured markup balanced
                        // with the opening tags written on start.
                        if (type.equals("NodeRichContent")) {
                            if (nodeRichContent != null) {
                                nodeRichContent.append("</" + localName + ">");
                            }
                        }
                        if (type.equals("NoteRichContent")) {
                            if (noteRichContent != null) {
                                noteRichContent.append("</" + localName + ">");
                            }
                        }
                    }
                    break;
                }
                case XMLStreamConstants.CHARACTERS: {

                    // Title text is copied raw, while note text is entity-escaped so the stored
                    // HTML still reads as text; for example a<b becomes a&lt;b.
                    if (type.equals("NodeRichContent")) {
                        if (nodeRichContent != null)
                            nodeRichContent.append(reader.getText());
                    }
                    if (type.equals("NoteRichContent")) {
                        if (noteRichContent != null)
                            noteRichContent.append(escape(reader.getText()));
                    }

                    break;
                }
                default: {
                }
                }

            }

        } catch (Exception e) {
            // Any failure, whether parsing or I/O, is printed and swallowed, and the partly built
            // tree (or null) is still returned.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return root;
    }

    /**
     * & is replaced first so the ampersands in the entities added afterwards are not escaped a
     * second time; for example "x<y" becomes "x&lt;y".
     */
    private static String escape(final String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

}
