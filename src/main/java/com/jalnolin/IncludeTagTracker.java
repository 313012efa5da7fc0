package com.jalnolin;

import android.util.AttributeSet;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Deque;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class keeps track of the includes in a layout file.
 */
public class IncludeTagTracker {
  // The stack holds one parser per level; the most recent one is on top.
  // Using a WeakReference so that ended parsers can be garbage collected when all the iteration is
  // done.
  public final Deque<WeakReference<XmlPullParser>> stack = new ArrayDeque<>();

  public IncludeTagTracker() {}

  // A missing (collected) parser, or one that fails to report its state, counts as ended.
  public static boolean isEndOfParser(XmlPullParser parser) {
    boolean ended = true;
    if (parser != null) {
      try {
        // A parser on any END_TAG counts as ended, not only one on END_DOCUMENT.
        if (parser.getEventType() != XmlPullParser.END_TAG
            && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
          ended = false;
        }
      } catch (XmlPullParserException e) {
      }
    }
    return ended;
  }

  /**
   * Returns the parser at the top of the stack that is still active, removing ended ones on the
   * way.
   *
   * @param stack
   * @return The current parser or null, if there is no active parser.
   */
  public static XmlPullParser findActiveParser(Deque<WeakReference<XmlPullParser>> stack) {
    // Pull the head of the stack and return it if it is still working. Purge it if
    // the parser finished its parsing or was collected.
    while (!stack.isEmpty()) {
      // get() returns null once the parser has been collected, and isEndOfParser treats null as
      // ended.
      XmlPullParser parser = stack.peek().get();
      if (isEndOfParser(parser)) {
        // Pops from the caller's deque, so ended parsers are gone for later calls too.
        stack.pop();
      } else {
        return parser;
      }
    }
    return null;
  }

  public static boolean isIncludeStart(XmlPullParser current, XmlPullParser last) {
    try {
      // The same parser seen twice is never an include start. last must sit on a START_TAG named
      // "include".
      return last != null
          && current != last
          && last.getEventType() == XmlPullParser.START_TAG
          && "include".equals(last.getName());
    } catch (XmlPullParserException e) {
      //Xml parsing exception is ignored.
      return false;
    }
  }

  /**
   * Records the parser of a view created at the first level.
   *
   * @param xmlNode The attributes of the view being created, normally its xml pull parser.
   * @return True if the previously active parser is at the start of an include tag.
   */
  public boolean trackInclude(AttributeSet xmlNode) {
    if (xmlNode instanceof XmlPullParser) {
      XmlPullParser parser = (XmlPullParser) xmlNode;
      // Only a file's root element has depth 1. Deeper views are neither pushed nor checked.
      if (parser.getDepth() == 1) {
        // For each new view created at the first level push the parser and the previous
        // parser at the top will become inactive. Using the current and last parser we know
        // when an include tag is processing.
        XmlPullParser last = findActiveParser(stack);
        stack.push(new WeakReference<>(parser));
        return isIncludeStart(parser, last);
      }
    }
    return false;
  }
}
