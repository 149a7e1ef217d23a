// Stand-in for Android's SAX parser factory: Android's parser is namespace-aware and fills each
// element's localName, which the app's SAX handlers compare; the JVM's default factory is not
// and leaves localName empty. Selected with
// -Djavax.xml.parsers.SAXParserFactory=com.stubs.NsSaxParserFactory.
package com.stubs;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.Schema;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/** Delegates to the JDK's built-in factory with namespace awareness on. */
public class NsSaxParserFactory extends SAXParserFactory
{
	private final Map<String, Boolean> mFeatures = new LinkedHashMap<String, Boolean>();
	// the base class keeps no XInclude flag or schema of its own
	private boolean mbXInclude = false;
	private Schema mSchema = null;

	public NsSaxParserFactory()
	{
		setNamespaceAware(true);
	}

	private SAXParserFactory delegate() throws ParserConfigurationException, SAXNotRecognizedException,
			SAXNotSupportedException
	{
		SAXParserFactory f = SAXParserFactory.newDefaultInstance();
		f.setNamespaceAware(isNamespaceAware());
		f.setValidating(isValidating());
		f.setXIncludeAware(mbXInclude);
		if (mSchema != null)
			f.setSchema(mSchema);
		for (Map.Entry<String, Boolean> e : mFeatures.entrySet())
			f.setFeature(e.getKey(), e.getValue());
		return f;
	}

	@Override
	public void setXIncludeAware(boolean state)
	{
		mbXInclude = state;
	}

	@Override
	public boolean isXIncludeAware()
	{
		return mbXInclude;
	}

	@Override
	public void setSchema(Schema schema)
	{
		mSchema = schema;
	}

	@Override
	public Schema getSchema()
	{
		return mSchema;
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException
	{
		return delegate().newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value) throws ParserConfigurationException,
			SAXNotRecognizedException, SAXNotSupportedException
	{
		// checked against the real factory before it is kept
		SAXParserFactory.newDefaultInstance().setFeature(name, value);
		mFeatures.put(name, value);
	}

	@Override
	public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException,
			SAXNotSupportedException
	{
		Boolean v = mFeatures.get(name);
		return v != null ? v : SAXParserFactory.newDefaultInstance().getFeature(name);
	}
}
