/*
 * Reads every <frame> element of the asset XML once into FrameAttribute records held by a lazily
 * created singleton, which callers then search by asset name. The constructor walks each frame's
 * child elements and turns their comma-separated integer lists into fields through parseInts.
 * getXmlParser builds the instance on first use and retries on later calls while construction
 * keeps failing. findFrameAttributeByRes scans the parsed list in document order.
 */
package com.tencent.qpik.util;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Singleton that reads the nine-slice attributes of every frame tile from the same
 * concate_frame_modal.xml that ConcateAttributeParser reads the frame offsets from:
 * <frame><frameName>x.png</frameName><imageRect>x,y,w,h</imageRect><frameSize>w,h</frameSize>
 * <stretchSection>x1,y1,x2,y2</stretchSection></frame>
 */
public class FrameAttributeParser
{
	private static final String frameXMLName = "concate_frame_modal.xml";

	private static FrameAttributeParser instance = null;
	private ArrayList<FrameAttribute> mFrames = new ArrayList<FrameAttribute>();

	private FrameAttributeParser(Context context) throws Exception
	{
		InputStream is = context.getAssets().open(frameXMLName);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
		is.close();
		NodeList frames = doc.getDocumentElement().getElementsByTagName("frame");
		for (int i = 0; i < frames.getLength(); i++)
		{
			FrameAttribute tmp = new FrameAttribute();
			// The children include whitespace text nodes; their name is "#text", which matches no
			// branch below, so they are skipped.
			NodeList properties = frames.item(i).getChildNodes();
			for (int j = 0; j < properties.getLength(); j++)
			{
				Node property = properties.item(j);
				String nodeName = property.getNodeName();
				if (nodeName.equals("frameName"))
				{
					// An empty <frameName/> has no child node, so getFirstChild gives null and
					// this throws, which aborts the whole parse.
					tmp.name = property.getFirstChild().getNodeValue();
				}
				else if (nodeName.equals("imageRect"))
				{
					// For example "10,12,300,400" gives offsetX 10, offsetY 12, imageWidth 300 and
					// imageHeight 400.
					int[] v = parseInts(property, 4);
					tmp.offsetX = v[0];
					tmp.offsetY = v[1];
					tmp.imageWidth = v[2];
					tmp.imageHeight = v[3];
				}
				else if (nodeName.equals("frameSize"))
				{
					int[] v = parseInts(property, 2);
					tmp.frameWidth = v[0];
					tmp.frameHeight = v[1];
				}
				else if (nodeName.equals("stretchSection"))
				{
					int[] v = parseInts(property, 4);
					tmp.stretchX1 = v[0];
					tmp.stretchY1 = v[1];
					tmp.stretchX2 = v[2];
					tmp.stretchY2 = v[3];
				}
			}
			// A frame is added even when some of its child elements are missing; those fields keep
			// whatever value FrameAttribute starts with.
			mFrames.add(tmp);
		}
	}

	private static int[] parseInts(Node node, int count)
	{
		// Only the first count parts are read and extra parts are ignored. Too few parts throws
		// ArrayIndexOutOfBoundsException, and text such as "1, 2" throws NumberFormatException;
		// either one ends the constructor.
		String[] parts = node.getFirstChild().getNodeValue().split(",");
		int[] values = new int[count];
		for (int i = 0; i < count; i++)
		{
			values[i] = Integer.parseInt(parts[i]);
		}
		return values;
	}

	/**
	 * Returns null if parsing failed; the next call then tries again.
	 */
	public static FrameAttributeParser getXmlParser(Context context)
	{
		if (instance == null)
		{
			try
			{
				instance = new FrameAttributeParser(context);
			}
			catch (Exception e)
			{
				// Leaving instance null makes the next call parse the asset again.
				instance = null;
			}
		}
		return instance;
	}

	/**
	 * assetName is the frame tile's full asset name, e.g. "concate_frame1.png"; null if unknown.
	 */
	public FrameAttribute findFrameAttributeByRes(String assetName)
	{
		for (FrameAttribute frame : mFrames)
		{
			// When two frames share a name, the first one in document order is returned.
			if (assetName.equals(frame.name))
			{
				return frame;
			}
		}
		return null;
	}
}
