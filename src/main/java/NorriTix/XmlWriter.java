/*
 * Writes XML incrementally to a file, a caller-supplied stream or an in-memory buffer. Every
 * public write method first calls changeState. That call opens the destination on first use and
 * rejects calls made out of order. It also finishes any start tag still open, emitting its pending
 * xmlns declarations, and writes a newline and indentation. A stack of ElementScope objects holds
 * each open element's namespace bindings and whether it has text, which decides indentation and
 * the end-tag form. Callers start an element, add its attributes before any content, then write
 * content or children and end it; close ends every open element and closes the destination.
 */
package NorriTix;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class XmlWriter extends BaseComponent{

	/**
	 * Used only when no caller stream is set; setFileName and setOutputStream each clear the
	 * other, so the last one set wins.
	 */
	private String fileName="";
	private String indentString="\t";
	private String newLineString="\r\n";
	private OutputStream outputStream=null;
	/**
	 * The destination in use, chosen in changeState on the first write after opening or closing;
	 * while it is null, bytes go to buffer.
	 */
	private OutputStream fileStream=null;
	private boolean closeStream=true;
	/**
	 * Decides whether closeOutput closes fileStream: it always does for a file the writer opened,
	 * and for a caller stream only when closeStream was true at the time the stream was taken up.
	 */
	private boolean ownsStream=true;
	private ByteAccumulator buffer=new ByteAccumulator();
	private ErrorListener listener;
	private ObjectStack elementStack=new ObjectStack();
	public static final int ERR_GENERAL=400;
	public static final int ERR_INVALID_STATE=401;
	public static final int ERR_INVALID_NAME=402;

	private static final int STATE_START=0;
	private static final int STATE_ELEMENT_OPEN=1;
	private static final int STATE_ATTRIBUTES=2;
	private static final int STATE_CONTENT=3;
	private static final int STATE_TEXT=4;
	private static final int STATE_COMMENT=5;
	private static final int STATE_CDATA=6;
	private static final int STATE_PI=7;
	private static final int STATE_DECLARATION=8;

	/**
	 * Records the last action: STATE_ELEMENT_OPEN after "<name", STATE_CONTENT after an attribute
	 * (the start tag is still open), and STATE_ATTRIBUTES after an element end.
	 */
	private int state=STATE_START;
	private int indentLevel=0;
	private char quoteChar='"';
	/**
	 * Stays false until the first bytes go out after the destination opens, so the first element
	 * gets no leading newline.
	 */
	private boolean hasWritten=false;


	@Override
	protected String config(ConfigProperty configValue)
		throws ProcessingException{
		// Each key returns its current value when queried. QuoteChar takes only the first
		// character of the value, and an empty value throws StringIndexOutOfBoundsException.
		if(configValue.isNamed("CloseStream")){
			if(configValue.isQuery()) return ""+isCloseStream();
			setCloseStream(configValue.getBoolean());
		}else if(configValue.isNamed("QuoteChar")){
			if(configValue.isQuery()) return ""+getQuoteChar();
			setQuoteChar(configValue.getValue().charAt(0));
		}else{
			return super.config(configValue);
		}
		return "";
	}
	/**
	 * Unlike close, this drops open elements without writing their end tags, ignores close errors
	 * and empties the in-memory buffer.
	 */
	public void reset(){
		try{
			closeOutput();
		}catch(ProcessingException ignored){
		}
		buffer.reset();
		elementStack.clear();
		state=STATE_START;
		indentLevel=0;
		hasWritten=false;
	}

	public void close(){
		ProcessingException pending=null;
		// End tags are written innermost first until the stack is empty. A failure stops that
		// loop, but the destination is still closed, and the first failure is rethrown afterwards.
		try{
			while(elementStack.size()>0) writeEndElement();
		}catch(ProcessingException ex){
			pending=ex;
		}
		try{
			closeOutput();
		}catch(ProcessingException ex){
			if(pending==null) pending=ex;
		}
		elementStack.clear();
		state=STATE_START;
		indentLevel=0;
		if(pending!=null)throw pending;
	}

	/**
	 * The stream is taken up only when changeState next finds no open destination, so a stream set
	 * during writing takes effect after close or reset.
	 */
	public void setOutputStream(OutputStream outputStream){
		this.outputStream=outputStream;
		if(this.outputStream!=null) this.fileName="";
	}

	/**
	 * Flushes only a stream given through setOutputStream; a file opened from fileName is not
	 * flushed here.
	 */
	public void flush(){
		if(outputStream!=null){
			try{
				outputStream.flush();
			}catch(IOException ex){
				throw new ProcessingException(ex);
			}
		}
	}

	/**
	 * Example: ("p:item", "urn:x") splits into prefix "p" and local name "item" and writes
	 * "<p:item". If no open scope already binds p to urn:x, it records a binding, which
	 * closeStartTag later writes as xmlns:p="urn:x".
	 */
	public void writeStartElement(String qualifiedName,String namespaceUri){
		String[] prefix={""};
		String[] localName={""};
		splitQualifiedName(qualifiedName,prefix,localName);
		// This must run before the push, so that the parent's open start tag is closed and the
		// indent check looks at the parent's content.
		changeState(STATE_ELEMENT_OPEN);
		ElementScope element=new ElementScope(prefix[0],localName[0],namespaceUri);
		// The root scope gets an empty-prefix binding that is already marked declared, so
		// closeStartTag never writes it.
		if(elementStack.isEmpty()) element.addNamespace("","").setDeclared(true);
		elementStack.push(element);
		if(findNamespaceBinding(prefix[0],namespaceUri,true)==null) element.addNamespace(prefix[0],namespaceUri);
		write("<"+qualifiedName);
	}

	public void writeEndElement(){
		// changeState still needs the element on top of the stack to write its end tag, so the pop
		// comes after it. An element without content ends as " />". Otherwise it ends as "</name>"
		// on its own indented line, unless it holds text.
		changeState(STATE_ATTRIBUTES);
		elementStack.pop();
	}

	/**
	 * With null or empty content, writeText writes nothing, so the element comes out self-closed,
	 * as "<x />".
	 */
	public void writeElement(String qualifiedName,String namespaceUri,String content){
		writeStartElement(qualifiedName,namespaceUri);
		writeText(content);
		writeEndElement();
	}

	public void writeAttribute(String qualifiedName,String namespaceUri,String value){
		String[] prefix={""};
		String[] localName={""};
		splitQualifiedName(qualifiedName,prefix,localName);
		// Throws unless a start tag is still open, that is, right after writeStartElement or
		// another attribute.
		changeState(STATE_CONTENT);
		if(isXmlPrefix(prefix[0],localName[0])){
			write(" "+qualifiedName+"=");
			writeQuotedValue(value);
		}else if(isNamespaceDeclaration(prefix,localName)){
			if(findNamespaceBinding(localName[0],value,true)==null){
				((ElementScope)elementStack.peek()).addNamespace(localName[0],value);
			}
		}else{
			write(" "+qualifiedName+"=");
			writeQuotedValue(value);
			if(!isEmpty(prefix[0])||!isEmpty(namespaceUri)){
				// An unprefixed attribute with a namespace takes the current element's prefix. The
				// lookup below throws if that prefix is already bound to another URI at stack
				// position 0.
				if(isEmpty(prefix[0])) prefix[0]=((ElementScope)elementStack.peek()).prefix;
				if(findNamespaceBinding(prefix[0],namespaceUri,false)==null){
					((ElementScope)elementStack.peek()).addNamespace(prefix[0],namespaceUri);
				}
			}
		}
	}

	public void writeText(String text){
		// Null or empty text causes no state change, so the start tag stays open for more
		// attributes.
		if(text!=null&&text.length()>0){
			changeState(STATE_TEXT);
			writeEscaped(text,true);
		}
	}

	public void writeRaw(String xml){
		if(xml!=null&&xml.length()>0){
			// Written without escaping. It marks the enclosing element as holding content, which
			// turns off indentation inside it.
			changeState(STATE_DECLARATION);
			writeEscaped(xml,false);
		}
	}

	public void writeComment(String text){
		if(text!=null&&text.length()>0){
			changeState(STATE_COMMENT);
			write("<!-- ");
			// The regex adds a space after each dash that comes before another dash, since "--"
			// may not appear inside an XML comment: "a---b" becomes "a- - -b".
			writeEscaped(text.replaceAll("-(?=-)","- "),false);
			write(" -->");
		}
	}

	public void writeCData(String text){
		if(text!=null&&text.length()>0){
			changeState(STATE_CDATA);
			writeEscaped("<![CDATA["+text+"]]>",false);
		}
	}

	public void writeXmlDeclaration(String version,boolean declareEncoding,
		boolean isStandalone){
		// Allowed only while state is STATE_START or right after an element end. encoding holds
		// what setEncoding set, "utf-8" from the constructor unless changed.
		changeState(STATE_PI);
		write("<?xml version=");
		writeQuotedValue(version);
		if(declareEncoding){
			write(" encoding=");
			writeQuotedValue(encoding);
		}
		if(isStandalone){
			write(" standalone=");
			writeQuotedValue("yes");
		}
		write("?>");
	}

	public boolean isCloseStream(){
		return closeStream;
	}

	public void setCloseStream(boolean closeStream){
		this.closeStream=closeStream;
	}

	public char getQuoteChar(){
		return quoteChar;
	}

	public void setQuoteChar(char quoteChar){
		this.quoteChar=quoteChar;
	}

	/**
	 * Holds bytes only from writes made while no file or stream was in use; close leaves it as is,
	 * while reset empties it.
	 */
	public byte[] getOutput(){
		return buffer.toByteArray();
	}

	public int getOpenElementCount(){
		return elementStack.size();
	}

	private boolean isEmpty(String value){
		return value==null||value.length()==0;
	}
	/**
	 * A colon at position 0 matches neither branch and is rejected. Example: "a:b" gives prefix
	 * "a" and local name "b". ":b" and "a:b:c" throw, the latter because ':' is not a valid name
	 * character.
	 */
	private void splitQualifiedName(String qualifiedName,String[] prefix,String[] localName){
		prefix[0]="";
		localName[0]=qualifiedName;
		boolean valid=false;
		int colon=qualifiedName.indexOf(':');
		if(colon>0){
			prefix[0]=qualifiedName.substring(0,colon);
			localName[0]=qualifiedName.substring(colon+1);
			valid=isValidName(prefix[0])&&isValidName(localName[0]);
		}else if(colon<0){
			valid=isValidName(localName[0]);
		}
		if(!valid){
			throw new ProcessingException(ERR_INVALID_NAME,
				"Invalid XML name: \""+qualifiedName+"\".");
		}
	}
	/**
	 * Examples: "_a1" and "x-y.z" pass, while "1a" fails on its first character. A non-ASCII
	 * letter passes only after the first position.
	 */
	private boolean isValidName(String name){
		if(name.length()==0) return false;
		char first=name.charAt(0);
		if(!isNameStartChar(first)) return false;
		for(int i=1;i<name.length();i++){
			char c=name.charAt(i);
			if(!isNameStartChar(c)&&c!='-'&&c!='.'
				&&(c<'0'||c>'9')&&c!=0xB7
				&&!Character.isLetter(c)) return false;
		}
		return true;
	}
	private boolean isNameStartChar(char c){

		if(c>='A'&&c<='Z') return true;
		if(c>='a'&&c<='z') return true;
		if(c=='_') return true;
		return false;
	}
	private boolean isNamespaceDeclaration(String[] prefix,String[] localName){
		if(prefix[0].equals("xmlns")){
			return true;
		}
		// A bare "xmlns" declares the default namespace, so the caller's local name is cleared and
		// the binding's prefix becomes empty.
		if(prefix[0].length()==0&&localName[0].equals("xmlns")){
			localName[0]="";
			return true;
		}
		return false;
	}

	private boolean isXmlPrefix(String prefix,String localName){
		return prefix.equals("xml");
	}
	// Opens the output on first use, then checks and applies the transition to the new state.
	private void changeState(int newState){
		if(fileStream==null){
			// A file name takes precedence. FileOutputStream truncates an existing file, so
			// reopening after close starts the file over. With neither a file name nor a stream,
			// fileStream stays null and writes go to buffer.
			if(this.fileName.length()>0){
				try{
					fileStream=new FileOutputStream(this.fileName);
					ownsStream=true;
					hasWritten=false;
				}catch(IOException ex){
					String errorText="Cannot open file \""+this.fileName+"\".";
					throw new ProcessingException(
						306,errorText);
				}
			}else if(outputStream!=null){
				fileStream=outputStream;
				// A caller stream is closed later only if CloseStream was true at this moment.
				ownsStream=closeStream;
				hasWritten=false;
			}
		}

		ElementScope element;
		if(elementStack.isEmpty()) element=null;
		else element=((ElementScope)elementStack.peek());
		switch(newState){
			case STATE_ELEMENT_OPEN:
				if(state==STATE_ELEMENT_OPEN||state==STATE_CONTENT){
					closeStartTag(false);
				}
				writeNewLineIndent();
				indentLevel++;
				break;
			case STATE_ATTRIBUTES:
				if(elementStack.isEmpty()){
					throw new ProcessingException(ERR_INVALID_STATE,
						"No elements are currently open.");
				}
				// A start tag still open means the element has no content, so it is ended as
				// self-closing. Otherwise a separate end tag is written after the outdent.
				if(state==STATE_ELEMENT_OPEN
					||state==STATE_CONTENT){
					closeStartTag(true);
					indentLevel--;
				}else{
					indentLevel--;
					writeNewLineIndent();
					write("</"+element.getName()+">");
				}
				break;
			case STATE_CONTENT:
				// Any other state means text, a child or an end tag came after the start tag, so
				// an attribute written now would land outside it.
				if(state!=STATE_ELEMENT_OPEN
					&&state!=STATE_CONTENT){
					throw new ProcessingException(ERR_INVALID_STATE,
						"Attributes cannot be written at this time.");
				}
				break;
			case STATE_TEXT:
				if(elementStack.isEmpty()){
					throw new ProcessingException(ERR_INVALID_STATE,
						"Can't write content text here.");
				}
				if(state==STATE_ELEMENT_OPEN
					||state==STATE_CONTENT){
					closeStartTag(false);
				}
				// Marks the element as holding text. writeNewLineIndent then adds no line breaks
				// inside it, so the spacing around its text is kept.
				element.hasContent=true;
				break;
			case STATE_COMMENT:
				if(state==STATE_ELEMENT_OPEN
					||state==STATE_CONTENT){
					closeStartTag(false);
				}
				writeNewLineIndent();
				break;
			case STATE_CDATA:
				if(elementStack.isEmpty()){
					throw new ProcessingException(ERR_INVALID_STATE,
						"Can't write CDATA here.");
				}
				if(state==STATE_ELEMENT_OPEN
					||state==STATE_CONTENT){
					closeStartTag(false);
				}
				element.hasContent=true;
				break;
			case STATE_PI:
				if(state!=STATE_START&&state!=STATE_ATTRIBUTES){
					throw new ProcessingException(ERR_INVALID_STATE,
						"Cannot write an XML declaration at this time.");
				}
				break;
			case STATE_DECLARATION:
				if(state==STATE_ELEMENT_OPEN
					||state==STATE_CONTENT){
					closeStartTag(false);
				}
				if(element!=null) element.hasContent=true;
				break;
		}
		// The new state is stored only after every check has passed; a check that throws leaves
		// the old state in place.
		state=newState;
	}
	private void closeStartTag(boolean selfClosing){
		ElementScope element=(ElementScope)elementStack.peek();
		// Each pending binding is written once and then marked declared, so the same binding is
		// not written again.
		for(int i=0;i<element.namespaces.size();i++){
			NamespaceBinding ns=element.namespaces.get(i);
			if(!ns.isDeclared()){
				ns.setDeclared(true);
				write(" xmlns");
				if(ns.getPrefix().length()>0) write(":"+ns.getPrefix());
				write("=");
				writeQuotedValue(ns.getNamespaceUri());
			}
		}
		write(selfClosing ? " />":">");
	}
	private NamespaceBinding findNamespaceBinding(String prefix,
		String namespaceUri,boolean allowNested){

		// Walks stack positions from 0 upward. A binding with the same prefix and URI is returned
		// for reuse. A binding with another URI ends the search with null, except at position 0
		// without allowNested, where it throws.
		for(int i=0;i<elementStack.size();i++){
			NamespaceBinding ns=
				((ElementScope)elementStack.peekAt(i)).findNamespace(prefix);
			if(ns!=null){
				if(ns.hasNamespaceUri(namespaceUri)) return ns;
				if(i!=0||allowNested) return null;
				//Prefix already mapped to another namespace.
				String errorText="The prefix \""+prefix+"\" cannot be mapped "
					+"to namespace \""+namespaceUri+"\" because it has already "
					+"been mapped to \""+ns.getNamespaceUri()+"\".";
				throw new ProcessingException(ERR_INVALID_STATE,errorText);

			}
		}
		return null;
	}

	private void writeNewLineIndent(){
		// Writes nothing before the first write, and nothing inside an element holding text, so
		// mixed content keeps its exact whitespace. Example: indentLevel 2 with the default
		// settings writes "\r\n\t\t".
		if(!hasWritten) return;
		if(!elementStack.isEmpty()
			&&((ElementScope)elementStack.peek()).hasContent)
			return;

		if(newLineString.length()>0) write(newLineString);
		if(indentString.length()>0){
			for(int i=0;i<indentLevel;i++) write(indentString);
		}
	}
	private void writeQuotedValue(String value){
		write(quoteChar+escapeXml(value)+quoteChar);
	}

	private void write(String text){
		writeEscaped(text,false);
	}

	private void writeEscaped(String text,boolean escapeBrackets){
		if(text==null||text.length()==0) return;
		String escapedText=escapeBrackets ? escapeXml(text):text;
		writeBytes(StringUtils.toBytes(escapedText, encoding));
	}


	private void writeBytes(byte[] bytes){
		// This flag is set even when buffering, so indentation also applies to buffered output.
		hasWritten=true;
		if(fileStream!=null){
			try{
				fileStream.write(bytes,0,bytes.length);
			}catch(IOException ex){
				throw new ProcessingException(ex);
			}
		}else buffer.append(bytes);
	}

	private void closeOutput(){
		try{
			if(ownsStream&&fileStream!=null){
				fileStream.close();
			}
		}catch(IOException ex){
			throw new ProcessingException(ex);
		}finally{
			// Cleared even on failure. The next write takes up fileName again, or the buffer if
			// none is set, and a caller stream must be set again.
			fileStream=null;
			outputStream=null;
			hasWritten=false;
		}
	}
	private String escapeXml(String value){
		String result=value;
		// '&' must be replaced first, or the '&' of "&lt;" would become "&amp;lt;". Example: "a<b"
		// becomes "a&lt;b".
		result=result.replaceAll("&","&amp;");
		result=result.replaceAll("<","&lt;");
		result=result.replaceAll(">","&gt;");
		// Both quote kinds are escaped, so with either QuoteChar setting an attribute value cannot
		// close its own quotes.
		result=result.replaceAll("\"","&quot;");
		result=result.replaceAll("'","&apos;");
		return result;
	}

	public XmlWriter(Object eListener,Object parent){
		super(parent);
		// A listener of any other type is ignored, and reportError then drops errors.
		if(eListener instanceof ErrorListener){
			this.listener=(ErrorListener)eListener;
		}
		setEncoding("utf-8");
	}
	@Override
	public void reportError(int eid,String msg){
		if(listener!=null){
			listener.onError(eid,msg);
		}
	}
	public void setListener(Object eListener){
		if(eListener instanceof ErrorListener){
			this.listener=(ErrorListener)eListener;
		}
	}
	public String getFileName(){
		return this.fileName;
	}
	public void setFileName(String newFileName){
		this.fileName=(newFileName!=null ? newFileName:"");
		if(this.fileName.length()>0) this.outputStream=null;
	}
	public String getIndent(){
		return this.indentString;
	}
	public void setIndent(String newIndent){
		// An empty indent or newline, which null also gives, turns that part of the formatting
		// off.
		this.indentString=(newIndent!=null ? newIndent:"");
	}
	public String getNewLine(){
		return this.newLineString;
	}
	public void setNewLine(String newLineSequence){
		this.newLineString=
			(newLineSequence!=null ? newLineSequence:"");
	}
}
