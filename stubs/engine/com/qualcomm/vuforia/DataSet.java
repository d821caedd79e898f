/* Stand-in for the AR engine's data set: the image targets that an XML file in the app's assets names. */
package com.qualcomm.vuforia;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DataSet
{
    public static final class STORAGE_TYPE
    {
        public static final int STORAGE_APPRESOURCE = 1;
    }

    final Map<String, Vec2F> targets = new HashMap<String, Vec2F>();

    // Reads each <ImageTarget name=".." size="w h"/>; false when the file is missing or names none.
    public boolean load(String path, int storageType)
    {
        try (InputStream in = Vuforia.context.getAssets().open(path))
        {
            NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                .getElementsByTagName("ImageTarget");
            for (int i = 0; i < list.getLength(); i++)
            {
                Element target = (Element) list.item(i);
                String[] size = target.getAttribute("size").trim().split("\\s+");
                targets.put(target.getAttribute("name"),
                    new Vec2F(Float.parseFloat(size[0]), Float.parseFloat(size[1])));
            }
        } catch (Exception e)
        {
            return false;
        }
        return !targets.isEmpty();
    }
}
