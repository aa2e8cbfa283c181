/*
 * Parses two XML assets once into a list of named templates and a list of frames, then answers
 * lookups on them. getXmlParser builds the shared instance on first use; if reading or parsing
 * throws, it returns null and tries again on the next call. Template items become outline point
 * lists in ConcateItemStruct, and frames keep a name and an x/y offset in FrameItemStruct.
 */
package com.tencent.qpik.util;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConcateAttributeParser
{
	// xml文件名
	private static final String concateXMLName       = "concate_modal.xml";
	private static final String frameXMLName       = "concate_frame_modal.xml";

	private static ConcateAttributeParser cap = null;
	private ArrayList<ConcateAttribute> mModels = null;
	private ArrayList<FrameItemStruct> mFrames = null;

	private ConcateAttributeParser(Context context) throws Exception
	{
		mModels = new ArrayList<ConcateAttribute>();
		mFrames = new ArrayList<FrameItemStruct>();

		InputStream is = context.getAssets().open(concateXMLName);
		parseConcateModel(is);
		is.close();

		is = context.getAssets().open(frameXMLName);
		parseConcateFrame(is);
		is.close();
	}

	public static ConcateAttributeParser getXmlParser(Context context)
	{
		if (cap == null)
		{
			try
			{
				cap = new ConcateAttributeParser(context);
			}
			catch (Exception e)
			{
				cap = null;
			}
		}
		return cap;
	}

	/**
	 * Linear search returning the first template whose name equals the argument, or null; the
	 * argument must be non-null.
	 */
	public ConcateAttribute findConcateAttributeByName(String name)
	{
		ConcateAttribute ret = null;
		for (ConcateAttribute concate_model : mModels)
		{
			if (name.equals(concate_model.name))
			{
				ret = concate_model;
				break;
			}
		}

		return ret;
	}

	/**
	 * The index is the frame's position in document order; an index outside the list throws.
	 */
	public FrameItemStruct findConcateFrameById(int index)
	{
		return mFrames.get(index);
	}

	private void parseConcateModel(InputStream is) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(is);
		Element rootElement = doc.getDocumentElement();
		// getElementsByTagName matches at any depth, in document order.
		NodeList models = rootElement.getElementsByTagName("modal");

		for (int i = 0; i < models.getLength(); i++)
		{
			ConcateAttribute concate_model = new ConcateAttribute();

			Node model = models.item(i);
			NodeList properties = model.getChildNodes();
			for (int j = 0; j < properties.getLength(); j++)
			{
				Node property = properties.item(j);
				String nodeName = property.getNodeName();
				if (nodeName.equals("name"))
				{
					// getFirstChild is the text node, so each property element must contain text;
					// an empty one throws and leaves getXmlParser returning null.
					concate_model.name = property.getFirstChild().getNodeValue();
					Log.i("tag", "name=" + concate_model.name);
				}
				else if (nodeName.equals("items"))
				{
					NodeList items = property.getChildNodes();
					for (int k = 0; k < items.getLength(); k++)
					{
						Node item = items.item(k);
						NodeList itemAtts = item.getChildNodes();
						ConcateItemStruct tmp = new ConcateItemStruct();
						for (int m = 0; m < itemAtts.getLength(); m++)
						{
							Node itemAtt = itemAtts.item(m);
							String attName = itemAtt.getNodeName();
							if (attName.equals("position"))
							{
								tmp.position = itemAtt.getFirstChild().getNodeValue();
							}else if (attName.equals("size"))
							{
								tmp.size = itemAtt.getFirstChild().getNodeValue();
							}else if (attName.equals("maskPath"))
							{
								tmp.maskPath = itemAtt.getFirstChild().getNodeValue();
							}
						}

						// Whitespace text nodes between items have no children, so this check
						// skips them.
						if (itemAtts.getLength()!=0)
						{
							// Without a mask the item is the rectangle given by position and size,
							// as four corners clockwise from top-left. Example: position 10,20 and
							// size 100,50 give (10,20), (110,20), (110,70), (10,70).
							if (tmp.maskPath==null)
							{
								// Integer.parseInt does not trim, so values must be plain
								// comma-separated integers without spaces.
								String position [] = tmp.position.split(",");
								String size [] = tmp.size.split(",");
								for (int l = 0; l < 4; l++)
								{
									Point mPoint = new Point();
									switch (l) {
									case 0:
										mPoint.x = Integer.parseInt(position[0]);
										mPoint.y = Integer.parseInt(position[1]);
										break;
									case 1:
										mPoint.x = Integer.parseInt(position[0]) + Integer.parseInt(size[0]);
										mPoint.y = Integer.parseInt(position[1]);
										break;
									case 2:
										mPoint.x = Integer.parseInt(position[0]) + Integer.parseInt(size[0]);
										mPoint.y = Integer.parseInt(position[1]) + Integer.parseInt(size[1]);
										break;
									case 3:
										mPoint.x = Integer.parseInt(position[0]);
										mPoint.y = Integer.parseInt(position[1]) + Integer.parseInt(size[1]);
										break;
									default:
										break;
									}
									tmp.mPoints.add(mPoint);
								}
							}else {
								// The mask is a flat list of x,y offsets from position, read two
								// at a time, so it must hold an even count of numbers. Example:
								// position 10,20 and mask 0,0,5,8 give (10,20) and (15,28).
								String position [] = tmp.position.split(",");
								String mask [] = tmp.maskPath.split(",");
								for (int l = 0; l < mask.length;)
								{
									Point mPoint = new Point();
									mPoint.x = Integer.parseInt(position[0]) + Integer.parseInt(mask[l]);
									++l;
									mPoint.y = Integer.parseInt(position[1]) + Integer.parseInt(mask[l]);
									++l;
									tmp.mPoints.add(mPoint);
								}
							}

							concate_model.items.add(tmp);
						}
					}
				}
			}

			mModels.add(concate_model);
		}
	}

	private void parseConcateFrame(InputStream is) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(is);
		Element rootElement = doc.getDocumentElement();
		NodeList frames = rootElement.getElementsByTagName("frame");

		for (int i = 0; i < frames.getLength(); i++)
		{
			FrameItemStruct tmp = new FrameItemStruct();
			Node frame = frames.item(i);
			NodeList properties = frame.getChildNodes();

			for (int j = 0; j < properties.getLength(); j++)
			{
				Node property = properties.item(j);
				String nodeName = property.getNodeName();
				if (nodeName.equals("frameName"))
				{
					tmp.name = property.getFirstChild().getNodeValue();
					Log.i("tag", "name=" + tmp.name);
				}
				else
				{
					if (nodeName.equals("imageRect"))
					{
						// Only the first two numbers of imageRect are kept, as offsetX and
						// offsetY; any further values are ignored.
						String [] position = property.getFirstChild().getNodeValue()
								.split(",");

						tmp.offsetX = Integer.parseInt(position[0]);
						tmp.offsetY = Integer.parseInt(position[1]);

						Log.i("tag", "offsetX=" + tmp.offsetX + " offsetY=" + tmp.offsetY);
					}
				}
			}

			mFrames.add(tmp);
		}
	}
}
