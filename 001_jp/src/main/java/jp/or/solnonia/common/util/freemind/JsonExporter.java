/*
 * Converts a MapNode tree into JSON text by recursive appends to one static StringBuilder. toJson
 * replaces that builder and starts at the root, and writeFile writes the result through PathUtil.
 * Each node becomes an object with id, plus nodeName, text, attr and children when they are
 * present. Because the builder is a static field replaced on each toJson call, one conversion must
 * finish before the next starts.
 */
package jp.or.solnonia.common.util.freemind;

import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.or.solnonia.common.core.io.PathUtil;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.node.MapNode;

final public class JsonExporter{

	/**
	 * Each of these characters gets a backslash put in front of it: quote, backslash and slash.
	 */
	static private String escapePattern = "(\"|\\\\|/)";
	static private Pattern codePattern = Pattern.compile(escapePattern);

	
	/**
	 * For example, a"b/c becomes a\"b\/c, and a newline becomes the two characters \n. Null
	 * returns null.
	 */
	static private String escape(String text){
		if(text==null){
			return null;
		}
		
		String targetdz = "$1";
		// quoteReplacement turns "$1" into \$1. The prepended backslash pairs with that one to
		// form an escaped backslash, so $1 stays a group reference and each match becomes a
		// backslash followed by the matched character.
		String target2 = text.replaceAll(escapePattern, "\\"+Matcher.quoteReplacement(targetdz));
		String rt = target2.replaceAll("\n" , "\\\\n");
		// CR, tab, backspace and form feed become their two-character letter escapes.
		rt = rt.replace("\r", "\\r").replace("\t", "\\t").replace("\b", "\\b").replace("\f", "\\f");
		
		return rt;
	}

	static private StringBuilder output = null;
	
	/*
	 * <p>Convert from <tt>MapNode</tt> to JSON text.</p>
	 */
	static public String toJson(MapNode params){
		output = new StringBuilder();
		
		appendNode(params,0);
		
		return output.toString();
	}
	
	static private void appendNode(MapNode node, int indent){

		if(node==null){
			return;
		}
		
		output.append("{\n");

		String nodeId = node.getId();
		String nodeName = node.getText();
		String note = node.getNote();

		// The id is always written. A null id is concatenated as the word null, giving "id" :
		// "null".
		output.append("\"id\" : \""+escape(nodeId)+"\"");
		
		if(nodeName!=null){
			String buf = escape(nodeName);
			
			output.append(",\n\"nodeName\" : \""+buf+"\"");
			
		}
		
		if(note!=null){

			note = escape(note);
			
			output.append(",\n\"text\" : \""+note+"\"\n");
		}

		output.append("\n");
		
		MapNode twmNode = (MapNode) node;
		
		Map entries = node.getAttributeEntries();
		
		StringBuilder attrbuf = new StringBuilder();
		
		boolean isValiedValue = false;
		
		if(entries!=null && !entries.isEmpty()){
			attrbuf.append(",\n\"attr\" : ["+"\n");
			
			boolean isFirst = true;
			
			Set keys = entries.keySet();
			
			Iterator it = keys.iterator();
			
			while(it.hasNext()) {
			  String key = (String) it.next();
			  
			  String name = "\""+escape(key)+"\"";
			  String value = (String) entries.get(key);
			  
			  String value2 = null;
			  
			  if(value==null){
				  value2 = "null";
			  }else{
				  value2 = "\""+escape(value)+"\"";
			  }
			  
			  // Attributes whose value is null or "false" are left out, so the "null" form of
			  // value2 is never appended.
			  if(value!=null && !value.equals("false")){
				  isValiedValue = true;
				  
				  if(isFirst==false){
					  attrbuf.append(",\n");
				  }
				  attrbuf.append("{"+name+ " : "+value2+"}");
				  
				  isFirst = false;
			  }
			}
			
			attrbuf.append("\n]");
			
			// output all if any attributes were detected.
			if(isValiedValue){
				output.append(attrbuf.toString());
			}
			
		}
		
		// The node is cast to DataModelTree, and its children are appended recursively with a
		// comma between consecutive objects.
		if(node.hasChildren()){
			DataModelTree parentNode = (DataModelTree)node;
			
			List children = parentNode.getChildList();

			boolean isFirst = true;
			
			if(!children.isEmpty()){
				output.append(",\n\"children\" : [");

				Iterator<MapNode> it2 = children.iterator();

				while(it2.hasNext()){
					MapNode childNode = it2.next();

					if(isFirst==false){
						output.append(",");
					}
					appendNode(childNode, indent+1);

					isFirst = false;
				}
				
				output.append("\n]\n");
			}
		}
		
		output.append("\n}");
		
	}
	
	/**
	 * Builds the JSON with toJson and writes it to path through PathUtil.writeText.
	 */
	public static void writeFile(String path, MapNode tWMNode) throws FileNotFoundException{
		PathUtil.writeText(path, toJson(tWMNode));
	}
	
}
