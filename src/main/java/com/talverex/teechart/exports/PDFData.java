/*
 * Holds the working state for producing a one-page PDF: an in-memory output stream with a
 * position, segment and resource lists, and font and image registries. PDFPage keeps its own
 * canvas stream wrapped in a second PDFData, which drawing code reaches through getPDFData.
 * constructPage then serialises that canvas into a complete file. It writes the header, then the
 * info, content, resources, pages, page and catalog objects, recording each object's byte offset,
 * and finishes with the xref table and trailer. Object numbers come from a shared counter in write
 * order, so later objects depend on numbers that earlier calls stored.
 */
package com.talverex.teechart.exports;

import com.talverex.teechart.drawing.Image;
import com.talverex.teechart.languages.Language;
import com.talverex.teechart.misc.MemoryOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

@SuppressWarnings("unchecked")
public class PDFData
{
	/**
	 * Registry of images, where each image's list index is also the number in its /Im name.
	 */
	public class PDFImages
	{
		ArrayList<PDFImageEnumerator> m_images;
		
		public PDFImages()
		{
			m_images = new ArrayList<PDFImageEnumerator>();
		}
		
		/**
		 * The enumerator is built before it is appended, so its stored index equals getCount() at
		 * that moment, which is the index returned here; the first image gets index 0 and the name
		 * /Im0.
		 */
		public int add(Image image)
		{
			PDFImageEnumerator oImage = new PDFImageEnumerator(this, image);
			m_images.add(oImage);
			return m_images.size() - 1;
		}
		
		/**
		 * Linear scan over the registered entries; when nothing matches, the image is appended, so
		 * the call always returns a valid index.
		 */
		public int findImage(Image image)
		{
			for (int i = 0; i < getCount(); i++)
				if (m_images.get(i).equals(image))
					return i;

			return add(image);
		};
		
		public PDFImageEnumerator get(int index)
		{
			return m_images.get(index);
		}

		public int getCount()
		{
			return m_images.size();
		}
	};
	
	/**
	 * A length, object number and tag length held together with no behaviour; callers give the
	 * fields their meaning.
	 */
	public class PDFSegment
	{
		private int m_intLength;
		private int m_intObjectNumber;
		private int m_intTagLength;
		
		public PDFSegment(int pintLength, int pintObjectNumber, int pintTagLength)
		{
			m_intLength = pintLength;
			m_intObjectNumber = pintObjectNumber;
			m_intTagLength = pintTagLength;
		}
		
		public int getLength()
		{
			return m_intLength;
		}
		
		public int getObjectNumber()
		{
			return m_intObjectNumber;
		}
		
		public int getTagLength()
		{
			return m_intTagLength;
		}
		
		public void setLength(int value)
		{
			m_intLength = value;
		}
		
		public void setObjectNumber(int value)
		{
			m_intObjectNumber = value;
		}
		
		public void setTagLength(int value)
		{
			m_intTagLength = value;
		}
	}
	
	/**
	 * Pairs an object number and resource type with its own list of resource objects, created
	 * empty.
	 */
	public class PDFResource
	{
		private PDFResourceObjectList m_objObjects;
		private int m_intObjectNumber;
		private PDFResourceType m_enmType;
		
		public PDFResource(int pintObjectNumber, PDFResourceType penmType)
		{
			m_objObjects = new PDFResourceObjectList();
			
			m_intObjectNumber = pintObjectNumber;
			m_enmType = penmType;
		}
		
		public int getObjectNumber()
		{
			return m_intObjectNumber;
		}
		
		public PDFResourceObjectList getObjects()
		{
			return m_objObjects;
		}
		
		public PDFResourceType getType()
		{
			return m_enmType;
		}
		
		public void setObjectNumber(int value)
		{
			m_intObjectNumber = value;
		}
		
		public void setType(PDFResourceType value)
		{
			m_enmType = value;
		}
	}
	
	public class PDFResourceList
	{
		private ArrayList<PDFResource> m_objResources;

		public PDFResourceList()
		{
			m_objResources = new ArrayList<PDFResource>();
		}
		
		public PDFResource add(int pintObjectNumber, PDFResourceType penmType)
		{
			PDFResource oResource = new PDFResource(pintObjectNumber, penmType);
			m_objResources.add(oResource);
			return oResource;
		}
		
		public Iterator getEnumerator()
		{
			return m_objResources.iterator();
		}
	}
	
	/**
	 * Position and stream bookkeeping for one PDF object; the stream fields carry meaning only
	 * once the has-stream flag is set.
	 */
	public class PDFResourceObject
	{
		private int m_intObjectNumber;
		private int m_intObjectOffset;
		private int m_intStreamLength;
		private int m_intStreamPosition;
		private int m_intPosition;
		private PDFSegmentList m_objSegments;
		private boolean m_blnHasStream;

		public PDFResourceObject(int intObjectNumber, int intPosition)
		{
			m_objSegments = new PDFSegmentList();
			m_blnHasStream = false;
			m_intObjectNumber = intObjectNumber;
			m_intPosition = intPosition;
		}
		
		public boolean getHasStream()
		{
			return m_blnHasStream;
		}
		
		public int getObjectNumber()
		{
			return m_intObjectNumber;
		}
		
		public int getObjectOffset()
		{
			return m_intObjectOffset;
		}
		
		public int getPosition()
		{
			return m_intPosition;
		}
		
		public PDFSegmentList getSegments()
		{
			return m_objSegments;
		}
		
		public int getStreamLength()
		{
			return m_intStreamLength;
		}
		
		public int getStreamPosition()
		{
			return m_intStreamPosition;
		}
		
		public void setHasStream(boolean value)
		{
			m_blnHasStream = value;
		}
		
		public void setObjectNumber(int value)
		{
			m_intObjectNumber = value;
		}
		
		public void setObjectOffset(int value)
		{
			m_intObjectOffset = value;
		}
		
		public void setPosition(int value)
		{
			m_intPosition = value;
		}
		
		public void setSegments(PDFSegmentList value)
		{
			m_objSegments = value;
		}
		
		/**
		 * Sets the has-stream flag together with the position and length, so a resource object
		 * counts as having a stream only through this call or setHasStream.
		 */
		public void setStream(int pintStreamPosition, int pintStreamLength)
		{
			m_blnHasStream = true;
			m_intStreamPosition = pintStreamPosition;
			m_intStreamLength = pintStreamLength;
		}
		
		public void setStreamLength(int value)
		{
			m_intStreamLength = value;
		}
		
		public void setStreamPosition(int value)
		{
			m_intStreamPosition = value;
		}
	}
	
	/**
	 * Keeps insertion order in a list and lookup by object number in a hashtable, and both are
	 * filled by add.
	 */
	public class PDFResourceObjectList
	{
		private ArrayList<PDFResourceObject> m_objSegmentsArrayList;
		private Hashtable<Integer, PDFResourceObject> m_objSegmentsHashtable;
		
		public PDFResourceObjectList()
		{
			m_objSegmentsArrayList = new ArrayList<PDFResourceObject>();
			m_objSegmentsHashtable = new Hashtable<Integer, PDFResourceObject>();
		}
		
		public PDFResourceObject add(int intObjectNumber, int intPosition)
		{
			PDFResourceObject intSegment = new PDFResourceObject(intObjectNumber, intPosition);
			m_objSegmentsArrayList.add(intSegment);
			// The offset is the list size after the append, so it is 1-based: the first object
			// added gets 1 and the third gets 3.
			intSegment.setObjectOffset(m_objSegmentsArrayList.size());
			// A repeated object number replaces the hashtable entry, so get finds the newer
			// object, while the list keeps both.
			m_objSegmentsHashtable.put(new Integer(intObjectNumber), intSegment);
			return intSegment;
		}
		
		/**
		 * Returns null for an object number that was never added, because Hashtable.get returns
		 * null on a missing key.
		 */
		public PDFResourceObject get(int intObjectNumber)
		{
			return m_objSegmentsHashtable.get(new Integer(intObjectNumber));
		}
		
		public int getCount()
		{
			return m_objSegmentsArrayList.size();
		}

		public Iterator getEnumerator()
		{
			return m_objSegmentsArrayList.iterator();
		}
	}

	public class PDFSegmentList
	{
		private ArrayList<PDFSegment> m_objSegments;
		
		public PDFSegmentList()
		{
			m_objSegments =  new ArrayList<PDFSegment>();
		}
		
		public void add(int pintLength, int pintObjectNumber, int pintTagLength)
		{
			PDFSegment oSegment = new PDFSegment(pintLength, pintObjectNumber, pintTagLength);
			m_objSegments.add(oSegment);
		}
		
		public int getCount()
		{
			return m_objSegments.size();
		}
		
		public Iterator getEnumerator()
		{
			return m_objSegments.iterator();
		}
	}
	
	private MemoryOutputStream m_objStream;
	private int m_intPosition;
	private PDFSegmentList m_objSegments;
	private PDFResourceList m_objResources;
	private PDFFonts m_fontlist;
	private PDFImages m_imagelist;

	/**
	 * Both constructors create fresh empty lists and registries, and this one also sets the
	 * starting position.
	 */
	public PDFData(MemoryOutputStream objStream, int intPosition)
	{
		m_objSegments = new PDFSegmentList();
		m_objResources = new PDFResourceList();
		m_fontlist = new PDFFonts();
		m_imagelist = new PDFImages();
		m_objStream = null;
		m_intPosition = 0;
		
		m_objStream = objStream;
		m_intPosition = intPosition;
	}
	
	/**
	 * The position stays 0 here.
	 */
	public PDFData(MemoryOutputStream objStream)
	{
		m_objSegments = new PDFSegmentList();
		m_objResources = new PDFResourceList();
		m_fontlist = new PDFFonts();
		m_imagelist = new PDFImages();
		m_objStream = null;
		m_intPosition = 0;
		
		m_objStream = objStream;
	}

	public PDFFonts getFonts()
	{
		return m_fontlist;
	}
	
	public PDFImages getImages()
	{
		return m_imagelist;
	}
	
	public int getPosition()
	{
		return m_intPosition;
	}
	
	public PDFResourceList getResources()
	{
		return m_objResources;
	}
	
	public PDFSegmentList getSegments()
	{
		return m_objSegments;
	}
	
	public MemoryOutputStream getStream()
	{
		return m_objStream;
	}
	
	public void setFonts(PDFFonts value)
	{
		m_fontlist = value;
	}
	
	public void setImages(PDFImages value)
	{
		m_imagelist = value;
	}
	
	public void setPosition(int value)
	{
		m_intPosition = value;
	}
	
	public void setResources(PDFResourceList value)
	{
		m_objResources = value;
	}
	
	public void setSegments(PDFSegmentList value)
	{
		m_objSegments = value;
	}
	
	public void setStream(MemoryOutputStream value)
	{
		m_objStream = value;
	}
	
	/**
	 * Builds the single-page PDF file around content that was drawn into the canvas stream.
	 */
	public class PDFPage
	{
		private String m_string;
		private ArrayList<String> m_offsets;
		private int xrefPos;
		private int catalogNumber;
		private int parentNumber;
		private int resourceNumber;
		private int width;
		private int height;
		private MemoryOutputStream m_stream;
		private MemoryOutputStream canvasstream;
		private PDFData m_pdfdata;

		private int object_count = 0;
		
		/**
		 * The canvas stream and its PDFData are created here, so getPDFData never returns null and
		 * drawing has a target before constructPage runs.
		 */
		public PDFPage(MemoryOutputStream memstream, int mwidth, int mheight)
		{
			m_string = "";
			object_count = 0;
			m_offsets =  new ArrayList<String>(); ;
			m_stream = null;
			canvasstream = null;
			m_pdfdata = null;
			
			m_stream = memstream;
			width = mwidth;
			height = mheight;
			m_offsets.clear();
			if (canvasstream == null)
				canvasstream = new MemoryOutputStream();

			if (m_pdfdata == null)
				m_pdfdata = new PDFData(canvasstream);
		}

		/**
		 * Left-pads with zeros to the requested width: (42, 10) gives "0000000042". A negative
		 * number leaves s empty, so (-5, 10) gives ten zeros, and a number longer than the width
		 * is returned unpadded.
		 */
		private String LongToString(int number, int digits)
		{
			String result = "";
			String s = "";
			if (number >= 0)
				s = Integer.toString(number);

			// A zero or negative count skips the loop, so no padding is added.
			int zeros = digits - s.length();
			for (int i = 0; i < zeros; i++)
				result = result + "0";

			return (result + s);
		}

		private void addToOffsets(int pos)
		{
			m_offsets.add(LongToString(pos, 10));
		}

		/**
		 * Each value becomes one line, with the newline appended and the text encoded in the
		 * platform default charset; a write IOException is ignored.
		 */
		private void addToStream(MemoryOutputStream mendstream, String val)
		{
			try
			{
				mendstream.write((val + "\n").getBytes());
			}
			catch (IOException e)
			{
			}
		}

		/**
		 * Must run after pageResources and pages, because it writes the resourceNumber and
		 * parentNumber those calls store.
		 */
		private void page(MemoryOutputStream mendstream)
		{
			object_count++;
			addToOffsets(mendstream.size());
			addToStream(mendstream, object_count + " 0 obj");

			String str = "<< /Type /Page\n /Parent ";
			addToStream(mendstream, str + parentNumber + " 0 R");
			str = "/MediaBox [ 0 0 ";
			addToStream(mendstream, str + Integer.toString(width) + " " + height + " ]");
			// The content stream is referenced as object 2 because constructPage always writes it
			// right after the info object, which is object 1.
			addToStream(mendstream, "/Contents 2 0 R");
			str = "/Resources ";
			addToStream(mendstream, str + resourceNumber + " 0 R");
			addToStream(mendstream, ">>");
			addToStream(mendstream, "endobj");
		}

		/**
		 * Stores its object number in catalogNumber so the trailer's /Root can refer to it.
		 */
		private void pageCatalog(MemoryOutputStream mendstream)
		{
			object_count++;
			catalogNumber = object_count;
			addToOffsets(mendstream.size());
			addToStream(mendstream, object_count + " 0 obj");
			addToStream(mendstream, "<< /Type /Catalog");
			String str = "/Pages ";
			addToStream(mendstream, str + parentNumber + " 0 R");
			addToStream(mendstream, ">>");
			addToStream(mendstream, "endobj");
		}

		private void pageFonts(MemoryOutputStream str)
		{
			/* not implemented */
		}

		private void pageHeader(MemoryOutputStream str)
		{
			addToStream(str, "%PDF-1.4");
		}

		private void pageImages(MemoryOutputStream str)
		{
			/* not implemented */
		}

		/**
		 * As the first object after a reset it becomes object 1, which the trailer's /Info entry
		 * points to.
		 */
		private void pageInfo(MemoryOutputStream str)
		{
			object_count++;
			addToOffsets(str.getCount());
			addToStream(str, object_count + " 0 obj");
			m_string = "<<\n/Creator (" + Language.getString("TeeChart") + ")\n/Producer ("
					+ Language.getString("TeeChart") + ")\n";
			m_string = m_string + "/ModDate ()\n";
			m_string = m_string + "/Keywords ()\n";
			m_string = m_string + "/Title (TChart Export)\n";
			m_string = m_string + ">>";
			addToStream(str, m_string);
			addToStream(str, "endobj");
		}

		/**
		 * Stores its object number in resourceNumber, which page reads later.
		 */
		private void pageResources(MemoryOutputStream mendstream)
		{
			object_count++;
			resourceNumber = object_count;
			addToOffsets(mendstream.size());
			addToStream(mendstream, object_count + " 0 obj");
			addToStream(mendstream, "<< /ProcSet [/PDF /Text /ImageC]");
			addToStream(mendstream, ">>");
			addToStream(mendstream, "endobj");
		}

		/**
		 * /Size uses the counter after pageXRef has incremented it, so it counts the free entry 0
		 * along with the written objects.
		 */
		private void pageTrailer(MemoryOutputStream mendstream)
		{
			addToStream(mendstream, "trailer");
			addToStream(mendstream, "<< /Size " + Integer.toString(object_count));

			String str = "/Root ";
			addToStream(mendstream, str + catalogNumber + " 0 R");
			// Fixed to object 1 because pageInfo is the first numbered object written.
			addToStream(mendstream, "/Info 1 0 R");
			addToStream(mendstream, ">>");
			addToStream(mendstream, "startxref");
			addToStream(mendstream, Integer.toString(xrefPos));

		}

		/**
		 * The counter is raised first so the subsection header counts entry 0 too. With six
		 * objects written, the header reads "0 7", followed by the free entry and six offset
		 * lines.
		 */
		private void pageXRef(MemoryOutputStream mendstream)
		{
			object_count++;

			// The byte offset of the "xref" keyword is kept for the startxref line in the trailer.
			xrefPos = mendstream.size();

			addToStream(mendstream, "xref");
			addToStream(mendstream, "0 " + Integer.toString(object_count));
			addToStream(mendstream, "0000000000 65535 f");
			for (int i = 0; i < m_offsets.size(); i++)
				addToStream(mendstream, m_offsets.get(i).toString() + " " + LongToString(0, 5) + " n");

			pageTrailer(mendstream);
		}

		/**
		 * Becomes the parent of the page tree and records parentNumber for page and pageCatalog.
		 */
		private void pages(MemoryOutputStream mendstream)
		{
			object_count++;
			addToOffsets(mendstream.size());

			parentNumber = object_count;

			// The single kid is parentNumber + 1 because page is called immediately after this
			// method and takes the next number.
			int pagesNumber = parentNumber + 1;
			addToStream(mendstream, object_count + " 0 obj");
			m_string = "<< /Type /Pages\n";
			m_string = m_string + "/Kids [";
			m_string = m_string + pagesNumber + " 0 R";
			m_string = m_string + "]\n";
			m_string = m_string + "/Count 1\n";
			m_string = m_string + ">>";
			addToStream(mendstream, m_string);
			addToStream(mendstream, "endobj");
		}

		/**
		 * Object numbering follows the call order: info 1, content 2, resources 3, pages 4, page 5
		 * and catalog 6. Reordering these calls breaks the hard-coded references and the Kids
		 * arithmetic.
		 */
		public void constructPage(MemoryOutputStream mendstream)
		{
			object_count = 0;
			m_offsets.clear();
			// Clearing the counter, the offsets and the stream lets the same page be constructed
			// again without duplicate objects.
			mendstream.reset();
			pageHeader(mendstream);
			pageInfo(mendstream);
			object_count++;
			addToOffsets(mendstream.size());
			addToStream(mendstream, object_count + " 0 obj");
			String str = "<< /Length ";
			// /Length is the canvas stream's byte count, taken before its bytes are copied into
			// the output stream.
			addToStream(mendstream, str + Integer.toString(m_pdfdata.getStream().size()) + " >>");
			addToStream(mendstream, "stream");
			try
			{
				m_pdfdata.getStream().writeTo(mendstream);
			}
			catch (IOException e)
			{
			}
			addToStream(mendstream, "endstream");
			addToStream(mendstream, "endobj");
			pageFonts(mendstream);
			pageImages(mendstream);
			pageResources(mendstream);
			pages(mendstream);
			page(mendstream);
			pageCatalog(mendstream);
			pageXRef(mendstream);
			addToStream(mendstream, "%%EOF");
		}
		
		/**
		 * Exposes the canvas-side PDFData whose stream becomes the page's content when
		 * constructPage runs.
		 */
		public PDFData getPDFData()
		{
			return m_pdfdata;
		}
	}
}
