/*
 * Parses an RSS document with an XmlPullParser that has namespaces turned on. Items are matched by
 * local name and namespace URI, not by prefix. parse walks the whole document and hands each
 * un-namespaced item start tag to readItem. readItem reads up to that item's matching end tag and
 * builds one ContentValues per item, then parse resumes after it. readText collects an element's
 * text and leaves the parser on its end tag, so the loops that call it stay in step.
 */
package com.mivorio.dev86290.app246320;

import android.content.ContentValues;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the items of an RSS 2.0 feed into ContentValues keyed by the FeedDatabase columns: title,
 * link, description, date, photo and thumbnail. The photo address comes from media:content, else
 * from an image enclosure, else from the thumbnail; the thumbnail from media:thumbnail, else it is
 * the photo address.
 */
final class FeedParser
{
	/**
	 * These URIs must match the feed's xmlns values exactly; the prefixes used in the feed do not
	 * matter.
	 */
	static final String MEDIA_NAMESPACE = "http://search.yahoo.com/mrss/";
	static final String DC_NAMESPACE = "http://purl.org/dc/elements/1.1/";

	private FeedParser()
	{
	}

	/**
	 * A document whose root is not rss is not a feed and throws XmlPullParserException.
	 */
	static List<ContentValues> parse(InputStream in) throws XmlPullParserException, IOException
	{
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(in, null);

		// Only the root's local name is checked, not its namespace; nextTag throws on text before
		// the root.
		if (parser.nextTag() != XmlPullParser.START_TAG || !"rss".equals(parser.getName()))
			throw new XmlPullParserException("not an RSS feed", parser, null);

		List<ContentValues> entries = new ArrayList<ContentValues>();
		int event = parser.next();
		while (event != XmlPullParser.END_DOCUMENT)
		{
			// Items are found at any depth under the root, such as inside channel, with nothing
			// checking the parent.
			if (event == XmlPullParser.START_TAG && "item".equals(parser.getName()) && "".equals(parser.getNamespace()))
				entries.add(readItem(parser));
			event = parser.next();
		}
		return entries;
	}

	private static ContentValues readItem(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		// The item's own depth, which stops the loop at its matching end tag and picks out direct
		// children at itemDepth + 1.
		final int itemDepth = parser.getDepth();
		String title = null;
		String link = null;
		String description = null;
		String date = null;
		String dcDate = null;
		String content = null;
		String thumbnail = null;
		String enclosure = null;

		int event = parser.next();
		while (!(event == XmlPullParser.END_TAG && parser.getDepth() == itemDepth))
		{
			if (event == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("unexpected end of feed", parser, null);
			if (event == XmlPullParser.START_TAG)
			{
				String name = parser.getName();
				String ns = parser.getNamespace();
				if (MEDIA_NAMESPACE.equals(ns))
				{
					// media:content and media:thumbnail count at any depth inside the item, for
					// example within media:group, and the first of each wins.
					if ("content".equals(name) && content == null)
						content = parser.getAttributeValue(null, "url");
					else if ("thumbnail".equals(name) && thumbnail == null)
						thumbnail = parser.getAttributeValue(null, "url");
				}
				else if (DC_NAMESPACE.equals(ns) && "date".equals(name) && parser.getDepth() == itemDepth + 1)
				{
					dcDate = readText(parser);
				}
				else if ("".equals(ns) && parser.getDepth() == itemDepth + 1)
				{
					// Plain elements count only as direct children, and a repeated one overwrites
					// the earlier value, so the last title wins.
					if ("title".equals(name))
						title = readText(parser);
					else if ("link".equals(name))
						link = readText(parser);
					else if ("description".equals(name))
						description = readText(parser);
					else if ("pubDate".equals(name))
						date = readText(parser);
					else if ("enclosure".equals(name) && enclosure == null)
					{
						String type = parser.getAttributeValue(null, "type");
						// An enclosure with no type, or with an image/ type, is taken, and the
						// first one wins. An audio/mpeg enclosure is skipped.
						if (type == null || type.startsWith("image/"))
							enclosure = parser.getAttributeValue(null, "url");
					}
				}
			}
			event = parser.next();
		}

		// Example: no media:content, only an audio enclosure, and media:thumbnail with url T gives
		// photo T and thumbnail T.
		String photo = content != null ? content : (enclosure != null ? enclosure : thumbnail);
		ContentValues values = new ContentValues();
		values.put(FeedDatabase.COLUMN_TITLE, title);
		values.put(FeedDatabase.COLUMN_LINK, link);
		values.put(FeedDatabase.COLUMN_DESCRIPTION, description);
		// pubDate wins over dc:date, and both are stored as text without being parsed.
		values.put(FeedDatabase.COLUMN_DATE, date != null ? date : dcDate);
		values.put(FeedDatabase.COLUMN_PHOTO, photo);
		values.put(FeedDatabase.COLUMN_THUMBNAIL, thumbnail != null ? thumbnail : photo);
		return values;
	}

	/**
	 * The text inside the current element, nested markup included as its text only; the parser
	 * is left on the element's end tag.
	 */
	private static String readText(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		// next() reports CDATA as TEXT, so CDATA content is kept; nested tags add only their text.
		final int depth = parser.getDepth();
		StringBuilder text = new StringBuilder();
		int event = parser.next();
		while (!(event == XmlPullParser.END_TAG && parser.getDepth() == depth))
		{
			if (event == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("unexpected end of feed", parser, null);
			if (event == XmlPullParser.TEXT)
				text.append(parser.getText());
			event = parser.next();
		}
		// An empty element gives an empty string, not null.
		return text.toString().trim();
	}
}
