/*
 * Parses every <modal> of the asset XML into a list of PicInfoModal boxes and groups those lists
 * by the text before the first "-" in the modal's name. An item adds a box only when it has both
 * position and size. The public map is filled entirely by the constructor, and each group keeps
 * document order.
 */
package com.tencent.qpik.util;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the free-collage layouts from free_jigsaw_modal.xml, written in the schema of
 * concate_modal.xml: <modal><name>n-k</name><items><item><position>x,y</position>
 * <size>w,h</size></item>...</items></modal>, on the same 512-unit square.
 */
public class FreeJigsawModalParser
{
	private static final String freeXMLName = "free_jigsaw_modal.xml";

	/**
	 * Key: the picture count n as a string; value: its layouts in document order, each a list of
	 * boxes, one per picture.
	 */
	public Map<String, ArrayList<ArrayList<PicInfoModal>>> freeJigsawModals =
			new HashMap<String, ArrayList<ArrayList<PicInfoModal>>>();

	public FreeJigsawModalParser(Context context) throws Exception
	{
		InputStream is = context.getAssets().open(freeXMLName);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
		is.close();
		NodeList models = doc.getDocumentElement().getElementsByTagName("modal");
		for (int i = 0; i < models.getLength(); i++)
		{
			String count = null;
			ArrayList<PicInfoModal> modal = new ArrayList<PicInfoModal>();
			NodeList properties = models.item(i).getChildNodes();
			for (int j = 0; j < properties.getLength(); j++)
			{
				Node property = properties.item(j);
				if (property.getNodeName().equals("name"))
				{
					// For example the name "3-2" gives the key "3"; a name without "-" is used
					// whole as the key.
					count = property.getFirstChild().getNodeValue().split("-")[0];
				}
				else if (property.getNodeName().equals("items"))
				{
					NodeList items = property.getChildNodes();
					for (int k = 0; k < items.getLength(); k++)
					{
						// Reset for each item so that values from the previous item cannot carry
						// over.
						String[] position = null;
						String[] size = null;
						NodeList itemAtts = items.item(k).getChildNodes();
						for (int m = 0; m < itemAtts.getLength(); m++)
						{
							Node itemAtt = itemAtts.item(m);
							if (itemAtt.getNodeName().equals("position"))
							{
								position = itemAtt.getFirstChild().getNodeValue().split(",");
							}
							else if (itemAtt.getNodeName().equals("size"))
							{
								size = itemAtt.getFirstChild().getNodeValue().split(",");
							}
						}
						// Whitespace text nodes between items have no children, so both arrays
						// stay null and the node is skipped. An item that lacks either element is
						// skipped in the same way.
						if (position != null && size != null)
						{
							// Values after the first two are ignored. A non-numeric value throws
							// NumberFormatException and aborts the whole constructor.
							modal.add(new PicInfoModal(Integer.parseInt(position[0]),
									Integer.parseInt(position[1]), Integer.parseInt(size[0]),
									Integer.parseInt(size[1])));
						}
					}
				}
			}
			// With no name element, count stays null; HashMap accepts a null key, so such layouts
			// are grouped under null.
			ArrayList<ArrayList<PicInfoModal>> modals = freeJigsawModals.get(count);
			if (modals == null)
			{
				modals = new ArrayList<ArrayList<PicInfoModal>>();
				freeJigsawModals.put(count, modals);
			}
			// Added even when no item produced a box, so a layout can be an empty list.
			modals.add(modal);
		}
	}
}
