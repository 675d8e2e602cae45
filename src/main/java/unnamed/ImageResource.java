/*
 * Wraps one Image decoded from bytes read through ImageLoader, tagged as resource type 1.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageResource extends Resource
{
	private Image image;

	public ImageResource()
	{
		type = 1;

		this.image = null;
	}
	//加载图像资源
	public static ImageResource load(int index, String path)
	{
		ImageResource imageResource;
		(imageResource = new ImageResource()).path = path;
		byte[] data = ImageLoader.readBytes(path);
		try
		{
			if (data != null)
			{
				imageResource.image = Image.createImage(data, 0, data.length);
			}
		}
		catch (Exception e)
		{
		}
		//图像为空 返回NULL
		if (imageResource.image == null)
		{
			// Unreadable or undecodable data yields null, so load never returns a resource without
			// an image.
			return null;
		}
		return imageResource;
	}

	public final Image getImage()
	{
		return this.image;
	}
}
