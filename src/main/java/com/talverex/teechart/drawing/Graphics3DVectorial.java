/*
 * Base for chart renderers that emit drawing commands as text lines to an output stream. The
 * stream constructor turns buffering off and stores the parent's graphics object; getGraphics
 * returns the stored object or, when none is set, asks the parent. Subclasses pass each command to
 * addToStream.
 */
package com.talverex.teechart.drawing;

import com.talverex.teechart.Dimension;
import com.talverex.teechart.IBaseChart;
import com.talverex.teechart.PointDouble;
import com.talverex.teechart.misc.ImageUtils;

import java.io.IOException;
import java.io.OutputStream;

public abstract class Graphics3DVectorial extends Graphics3D {

    private OutputStream istream;
    private Object graphics;
    
    @Override
    public Object getGraphics() {
	if (this.graphics != null) {
	    return this.graphics;
	} else {	
	    return this.chart.getParent().getGraphics();
	}
    }

    @Override
    public void measureString( Dimension size, ChartFont font, String text) {
	ImageUtils.measureImageString(size, this.getChart(), font, text);
    }
    
    @Override
    public void setGraphics( Object value) {
	this.graphics = value;
    }

    public String pointToStr(PointDouble pd) {
	// For x 1.5 and y 2 this gives "1.5 , 2.0", since Double.toString prints 2 as 2.0.
	return Double.toString(pd.x) + " , " + Double.toString(pd.y);
    }
    
    public String pointToStr( double x, double y) {
	return Double.toString(x) + " , " + Double.toString(y);
    }
    
    public Graphics3DVectorial(IBaseChart c) {
		super(c);
		    }

    public Graphics3DVectorial(OutputStream aStream, IBaseChart c) {
	this(c);	
	this.istream = aStream;
	this.setUseBuffer( false);
	this.setGraphics(c.getParent().getGraphics());
    }

    protected void addToStream(String aString) {
	// The appended newline puts each command on its own line, and getBytes encodes it with the
	// platform default charset.
	aString = aString + "\n";
	try {
	    this.istream.write(aString.getBytes());
	} catch (IOException e) {
	    
	}
    }
    

    @Override
    protected void sphereEnh(int left, int top, int right, int bottom) {	
    }

    @Override
    public void ellipseEnh(int left, int top, int right, int bottom) {	
    }
}
