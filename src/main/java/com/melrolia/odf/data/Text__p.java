/*
 * Represents an ODF text:p paragraph as an ordered list of content objects plus an optional
 * paragraph style. parseChildren fills mContents from text:span elements, bare text nodes and
 * draw:path elements. saveNode clears the DOM node and rebuilds its children from that list, so
 * after parsing the list is what gets written. makeSpannableStringBuilder appends each child's
 * text to a shared builder, then mergeSsb regroups and joins the character spans in that range
 * before the paragraph style's spans are laid over it. newText and newTextSpan add content only in
 * memory, and it reaches the DOM on saveNode.
 */
package com.melrolia.odf.data;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.melrolia.note.view.text.style.FihBulletSpan;
import com.melrolia.note.view.text.style.ScrawlPathSpan;
import com.melrolia.odf.doc.OdfDoc;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Text__p extends OdfElement{

      private static final String DRAW_PATH = "draw:path";

  
    private static final String TEXT_STYLE_NAME = "text:style-name";
    private static final String TEXT_SPAN = "text:span";
    private static final String TEXT	="#text";
    
    /**
     * Text__span and Draw__path objects in document order; null until parseChildren, newText or
     * newTextSpan creates it.
     */
    ArrayList<Object> mContents;
    /**
     * Style named by text:style-name, or null when the paragraph names none.
     */
    Style__style mParagraph__style;

    public Text__p(Node node, OdfDoc parentDoc){
     super(node, parentDoc);

   }
    public Text__p(Node node, OdfDoc parentDoc, String elementName) {
		super(node, parentDoc, elementName);

	}

    @Override
    protected void parseAttribute( Node node ){
        NamedNodeMap attrsMap = node.getAttributes();
        
        for(int i = 0; i<attrsMap.getLength();i++){
            Node attr = attrsMap.item(i);
            String attrName =  attr.getNodeName();
            if(attrName.equals(TEXT_STYLE_NAME)){
                // referStyle resolves the name to a Style__style, whose spans later cover the
                // whole paragraph in makeSpannableStringBuilder.
                mParagraph__style =  referStyle( attr.getNodeValue());
            }
        }
    }

    @Override
    protected void parseChildren(Node node){
    	
        NodeList children = node.getChildNodes();
        // A new list replaces any earlier one, so parsing again does not duplicate content.
        mContents = new ArrayList<Object>();
        // Children with other names are not kept, and saveNode, which first removes every child,
        // does not write them back.
        for(int j = 0; j < children.getLength(); j++){
            Node child = children.item(j);
            String childName =  child.getNodeName();
            if (childName.equals(TEXT_SPAN)){
                mContents.add( new Text__span( child, getOwnerDoc()));
            }else if (childName.equals(TEXT)){
                mContents.add( new Text__span( child, getOwnerDoc()));
          } else if (childName.equals(DRAW_PATH)) {
                mContents.add( new Draw__path( child, getOwnerDoc()));
            }
            
        }
    }
    
   
    @Override
    protected void saveNode(){
        NodeList children = mOwnerNode.getChildNodes();
        // walk backwards: the child list is live and shrinks on each removal
        for(int i = children.getLength() - 1; i >= 0; i--){
            Node child =  children.item(i);
            mOwnerNode.removeChild( child);
        }
        // Each child saves itself before its node is appended, so its own DOM is up to date when
        // re-attached.
        if(mContents != null){
        for(int j = 0; j<mContents.size();j++){
            Object object = mContents.get(j);
            if(object instanceof Text__span){
                ((Text__span)object).saveNode();
                mOwnerNode.appendChild(((Text__span)object).mOwnerNode);
            }else if (object instanceof Draw__path){
                ((Draw__path)object).saveNode();
                mOwnerNode.appendChild(((Draw__path)object).mOwnerNode);
            }
        }
        }
        
    }
    
    

     /**
      * Delegates to the paragraph style; null means no paragraph-wide formatting.
      */
     public ArrayList<Object> getSpans(){
               return mParagraph__style == null?null:mParagraph__style.getSpans(); 
    }    
    
     /**
      * Needs mContents to be set. ssb is shared across paragraphs, so start records where this
      * paragraph's text begins.
      */
     public void makeSpannableStringBuilder(SpannableStringBuilder ssb, boolean addEnd){
         if(ssb != null){
             int start = ssb.length();
             for(int i = 0; i<mContents.size();i++){
                 Object object = mContents.get(i);
                 if(object instanceof Text__span){
                     ((Text__span)object).makeSpannableStringBuilder(ssb);
                 }else if (object instanceof Draw__path){
                     ((Draw__path)object).makeSpannableStringBuilder(ssb);
                 }
             }
             int end = ssb.length();
             
             // Merging runs before the newline and paragraph spans are added, so it only regroups
             // spans the children set.
             mergeSsb( ssb, start, end);
             if(addEnd){
                 // The newline lies past end, so the paragraph spans stop before it.
                 ssb.append('\n');
             }
             if(getSpans() != null)
             {
                 for (int i = 0; i < getSpans().size(); i++) {
                     Object s = getSpans().get(i);
                       // Example: with start 10 and end 15 each paragraph span covers 10 to 15,
                       // and EXCLUSIVE_INCLUSIVE lets text typed at 15 take the style too.
                       ssb.setSpan(s, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                 }
             }
         }
     }
     
     /**
      * Snapshot of a span's bounds and flags, so the span can be removed from the builder, merged
      * and set again.
      */
     private class SpanInfo{
         Object span;
         int start ;
         int end;
         int flag;
        private SpanInfo(Object span, int start, int end, int flag){
             this.span= span;
             this.start = start;
             this.end =  end;
             this.flag = flag;
         }
     }
     
     /**
      * Compares two spans by their visible value and assumes next has the same class as pre, which
      * holds because mergeSsb groups by class first. ScrawlPathSpan never compares equal, and a
      * class with no branch, BackgroundColorSpan among them, gives false.
      */
     private boolean isSpanEqual(SpanInfo pre, SpanInfo next){
         boolean result = false;
         if(pre.span instanceof AbsoluteSizeSpan){
             result = ((AbsoluteSizeSpan)pre.span).getSize() == ((AbsoluteSizeSpan)next.span).getSize();
         }else if(pre.span instanceof StyleSpan){
             result = ((StyleSpan)pre.span).getStyle() == ((StyleSpan)next.span).getStyle();
         }else if(pre.span instanceof UnderlineSpan){
             result = true;
         }else if(pre.span instanceof ForegroundColorSpan){
             result = ((ForegroundColorSpan)pre.span).getForegroundColor() == ((ForegroundColorSpan)next.span).getForegroundColor();
         }else if(pre.span instanceof ScrawlPathSpan){
             result = false;
         }else if(pre.span instanceof FihBulletSpan){
             result = ((FihBulletSpan)pre.span).getType() == ((FihBulletSpan)next.span).getType();
         }
         
         return result;
     }
     /**
      * Moves one class's spans into remainSpans and widens an entry instead of adding a new one
      * when the next span starts exactly where it ends and isSpanEqual holds. Example: equal size
      * spans [0,3] and [3,5] followed by a different [5,8] give [0,5] and [5,8].
      */
     private void addRemainSpans(ArrayList<SpanInfo> remainSpans, ArrayList<SpanInfo> spanInfo){
         
         if(spanInfo.size() != 0){
             
          if(!(spanInfo.get(0).span instanceof ScrawlPathSpan)){
              // Non-path spans get EXCLUSIVE_INCLUSIVE so text typed at their end inherits them;
              // path spans keep their recorded flags.
              spanInfo.get(0).flag = Spannable.SPAN_EXCLUSIVE_INCLUSIVE;
          }
          remainSpans.add(spanInfo.get(0));
             
         }
         
         for(int i = 1; i<spanInfo.size();i++){
             
             SpanInfo info_pre = spanInfo.get(i-1);
             
             // adjoining equal spans are merged into the previous one
             for(int j = i; j<spanInfo.size();j++){
                 SpanInfo info = spanInfo.get(j);
                 if(info.start == info_pre.end && isSpanEqual(info_pre, info)){
                     
                     // Widening the earlier entry absorbs info, which itself is not added.
                     info_pre.end = info.end;
                     i++;
                 }else{
                     if(!(info.span instanceof ScrawlPathSpan)){
                         info.flag = Spannable.SPAN_EXCLUSIVE_INCLUSIVE;
                     }
                     remainSpans.add(info);
                     // The outer loop's increment then makes this newly added span the next
                     // info_pre.
                     i = j++;
                     break;

                 }
             }
         
         }
     
     }
     /**
      * Lifts every CharacterStyle and FihBulletSpan overlapping start..end out of the builder and
      * sorts them by class. It then merges within each class through addRemainSpans and sets them
      * back with their recorded bounds, which may reach outside the range.
      */
     public void mergeSsb(SpannableStringBuilder ssb, int start, int end){
         ArrayList<SpanInfo> spans = new ArrayList<SpanInfo>();
         Object[] characterSpan =  ssb.getSpans(start, end, CharacterStyle.class);
         Object[] fihBulletSpan = ssb.getSpans(start, end, FihBulletSpan.class);
         for(int j = 0; j<characterSpan.length; j++){
             // Bounds and flags are read before removeSpan, after which the builder no longer
             // reports them.
             int spanStart = ssb.getSpanStart(characterSpan[j]);
             int spanEnd =  ssb.getSpanEnd(characterSpan[j]);
             int spanFlag = ssb.getSpanFlags(characterSpan[j]);
             SpanInfo spanInfo =  new SpanInfo(characterSpan[j], spanStart, spanEnd, spanFlag);
             spans.add(spanInfo);
             
             ssb.removeSpan(characterSpan[j]);
         }
         
         for(int j = 0; j< fihBulletSpan.length; j++){
             int spanStart = ssb.getSpanStart(fihBulletSpan[j]);
             int spanEnd =  ssb.getSpanEnd(fihBulletSpan[j]);
             int spanFlag = ssb.getSpanFlags(fihBulletSpan[j]);
             SpanInfo spanInfo =  new SpanInfo(fihBulletSpan[j], spanStart, spanEnd, spanFlag);
             spans.add(spanInfo);
             
             ssb.removeSpan(fihBulletSpan[j]);
         }
         
         ArrayList<SpanInfo> absoluteSizeSpans = new ArrayList<SpanInfo>();
         ArrayList<SpanInfo> styleSpans = new ArrayList<SpanInfo>();
         ArrayList<SpanInfo> underlineSpans = new ArrayList<SpanInfo>();
         ArrayList<SpanInfo> foregroundColorSpans = new ArrayList<SpanInfo>();
         ArrayList<SpanInfo> backgroungColorSpans = new ArrayList<SpanInfo>();
         ArrayList<SpanInfo> drawPathSpans = new ArrayList<SpanInfo>();
         ArrayList<SpanInfo> bulletSpans = new ArrayList<SpanInfo>();
         
         // A span matching none of these classes was already removed above and is not set again.
         for(SpanInfo info: spans){
             if(info.span instanceof AbsoluteSizeSpan){
                 absoluteSizeSpans.add(info);
             }else if(info.span instanceof StyleSpan){
                 styleSpans.add(info);
             }else if(info.span instanceof UnderlineSpan){
                 underlineSpans.add(info);
             }else if(info.span instanceof ForegroundColorSpan){
                 foregroundColorSpans.add(info);
             }else if(info.span instanceof ScrawlPathSpan){
                 drawPathSpans.add(info);
             }else if(info.span instanceof BackgroundColorSpan){
                 backgroungColorSpans.add(info);
             }else if(info.span instanceof FihBulletSpan){
                 bulletSpans.add(info);
             }
         }
         
         ArrayList<SpanInfo> remainSpans = new ArrayList<SpanInfo>();
         addRemainSpans(remainSpans, absoluteSizeSpans);
         addRemainSpans(remainSpans, styleSpans);
         addRemainSpans(remainSpans, underlineSpans);
         addRemainSpans(remainSpans, foregroundColorSpans);
         addRemainSpans(remainSpans, backgroungColorSpans);
         addRemainSpans(remainSpans, bulletSpans);
         // Path spans skip merging and are set back unchanged, after all other classes.
         remainSpans.addAll( drawPathSpans);
         
         for(int i = 0; i<remainSpans.size();i++){
             SpanInfo info = remainSpans.get(i);
             ssb.setSpan(info.span, info.start, info.end, info.flag);
         }
     }
     
    public void setParagraphStyle(ArrayList<Object> object){
        // addNewStyle turns the span list into a style, and its name is then written into
        // text:style-name.
        mParagraph__style = addNewStyle(object);
        
        Node node = (Node)getAttrNodeByName( TEXT_STYLE_NAME);
        node.setNodeValue( mParagraph__style.getName());
    }
    
    public void newText(String spanString){
        // Builds a text:span from this paragraph's owner node and appends it to mContents.
        Text__span textSpan = new Text__span(getOwnerNode(), getOwnerDoc(),TEXT_SPAN);
        textSpan.setContent(spanString);
        if(mContents == null){
            mContents = new ArrayList<Object>();
        }
        mContents.add(textSpan);
    }
    
    /**
     * Chooses the element from the span list. A list with no ScrawlPathSpan gives a text:span
     * holding spanString and styled by the list. Otherwise it gives a draw:path whose content is
     * that span's pathToString text.
     */
    public void newTextSpan(ArrayList<Object> object, String spanString) {
    	OdfElement textSpan = null;
        boolean bPath = false;
        ScrawlPathSpan p = null;
        // a ScrawlPathSpan in the style list turns the content into a draw:path
        for (int i = 0; i < object.size(); i++) {
            if (object.get(i) instanceof ScrawlPathSpan) {
                bPath = true;
                // With several ScrawlPathSpans, the last one in the list is used.
                p = (ScrawlPathSpan) object.get(i);
            }
        }
        if (false == bPath) {
            textSpan = new Text__span(getOwnerNode(), getOwnerDoc(), TEXT_SPAN);
            ((Text__span) textSpan).setContent(spanString);
            ((Text__span) textSpan).setSpanStyle(object);
        } else {
            textSpan = new Draw__path(getOwnerNode(), getOwnerDoc(), DRAW_PATH);
            String data = p.pathToString();
            ((Draw__path) textSpan).setContent(data);
            ((Draw__path) textSpan).setSpanStyle(object);
        }
        if (mContents == null) {
            mContents = new ArrayList<Object>();

        }
        mContents.add(textSpan);

    }
}
