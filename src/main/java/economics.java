/*
 * A Processing window for comparing loan repayment schedules: numeric input fields, a radio list
 * for annuity or linear loans, a delay checkbox with a range, and buttons that plot, tabulate,
 * reset or export the schedule as CSV. Every component adds itself to allUI when constructed, and
 * draw walks that list each frame to render active components and poll clickable ones. Button
 * clicks only set shared flags (plotting, tabular, unshowing, wantToSave), which updateMyLoan and
 * draw read and clear later in the same frame. Keyboard input reaches InputField only through
 * haveReleasedKey and lastKeyReleased, which keyReleased sets. setup must set path and create
 * allUI before any component is built.
 */
import Colourful.Colour;

import Loans.Loan;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import processing.core.PApplet;
import processing.core.PImage;

public class economics extends PApplet {
	String path;
	PImage background;
	/**
	 * Set by keyReleased and cleared by InputField.enterInput, so each physical key release is
	 * consumed by at most one field on one frame.
	 */
	boolean haveReleasedKey=false;
	int lastKeyReleased=0;
	/**
	 * Multiplies the window size and almost every coordinate and text size; at 2 the window is
	 * 1280x720.
	 */
	public int SCALE=2;
	public boolean debugMode=true;
	/**
	 * Filled by the StaticUIComponent constructor in creation order, so components created later
	 * are drawn on top of earlier ones.
	 */
	ArrayList<StaticUIComponent> allUI;

	/**
	 * Upscales img16 in place by nearest neighbour: for a 16x16 image with scale 4, destination
	 * pixel row 10, column 7 reads source row 10/4=2, column 7/4=1, so each source pixel becomes a
	 * 4x4 block.
	 */
	public void resizePoint(PImage img16, int scaleX,int scaleY){
		int resizeW = img16.width*scaleX; int resizeH = img16.height*scaleY;
		int imgW = img16.width;
		img16.loadPixels();
		// The reference to the original pixel array is kept because resize below replaces the
		// image's buffer.
		int[] oldPixels = img16.pixels;
		PImage resizedIMG = createImage(resizeW,resizeH,PApplet.ARGB);
		resizedIMG.loadPixels();
		for(int i = 0; i<resizeH; i++){
		  for(int j = 0; j<resizeW; j++){
			// nearest-neighbour upscaling
			resizedIMG.pixels[i*resizeW + j] = oldPixels[i/scaleY*imgW + j/scaleX];
		  }
		}
		resizedIMG.updatePixels();
		// resize grows the image to the new size, then copy overwrites its interpolated pixels
		// with the block-replicated ones so edges stay hard.
		img16.resize(resizeW,resizeH);
		img16.copy(resizedIMG,0,0,resizeW,resizeH,0,0,resizeW,resizeH);
	  }

	/**
	 * Base rectangle: x,y is the top-left corner and W,H the size. Defaults are a black border, a
	 * fully transparent fill, active and not clickable.
	 */
	class StaticUIComponent{
		int x;
		int y;
		int W;
		int H;

		Colour colour;
		Colour border;
		Boolean isActive;
		Boolean clickable;
		Boolean clicked;

		StaticUIComponent(int x,int y,int W,int H){
			clicked=false;
			this.x=x;
			this.y=y;
			this.W=W;
			this.H=H;
			border=new Colour("black");
			colour=new Colour(0,0,0,0);
			isActive=true;
			clickable=false;
			// Because registration happens here, helper objects such as button labels and plot
			// points also enter allUI; they call setActive(false) so renderUI does not draw them a
			// second time on top of their owner's drawing.
			allUI.add(this);
		}

		public void setColour(Colour c){
			colour=c;
		}

		public void setBorder(Colour c){
			border=c;
		}

		public void setW(int W){
			this.W=W;
		}

		public void setH(int H){
			this.H=H;
		}

		public void setActive(boolean state){
			isActive=state;
		}

		/**
		 * Press-then-release: clicked latches while the mouse is held inside the half-open box x
		 * <= mouseX < x+W, and onClick fires on the first frame the button is up, even if the
		 * cursor has left the box by then.
		 */
		public void click(){
			if(clickable){
				if(mousePressed){
					if(mouseX>=x && mouseX<x+W){
						if(mouseY>=y && mouseY<y+H){
							clicked=true;
						}
					}
				}
			}
			if(clicked && !mousePressed){
				clicked=false;
				onClick();
			}
		}

		/**
		 * Hook for subclasses; the base rectangle does nothing on click.
		 */
		public void onClick(){

		}

		public void Display(){
			stroke(border.R,border.G,border.B,border.alpha);
			fill(colour.R,colour.G,colour.B,colour.alpha);
			rect(x,y,W,H);
		}
	}

	/**
	 * Text declares its own colour and border fields, so the parent constructor's defaults go to
	 * the parent's fields while Display and setColour here use black text with a transparent
	 * stroke.
	 */
	class Text extends StaticUIComponent{
		String text;
		int size;
		/**
		 * Pixel width of the string at the size in effect when setText last ran; containers use it
		 * to centre or right-align the label.
		 */
		int realW;

		Colour colour;
		Colour border;

		Text(String text,int x,int y,int W,int H){
			super(x,y,W,H);
			realW=W;
			// The size must be set before setText, because setText measures the width with
			// textSize(size).
			size=12*SCALE;
			setText(text);
			colour=new Colour("black");
			border=new Colour(0,0,0,0);
		}

		public void setColour(Colour c){
			colour=c;
		}

		/**
		 * realW is not measured again here; it keeps the width from the earlier size until setText
		 * runs again.
		 */
		public void setSize(int size){
			this.size=size;
		}

		/**
		 * Sets the applet-wide text size as a side effect of measuring.
		 */
		public void setText(String text){
			this.text=text;
			textSize(size);
			realW=(int)textWidth(text);
		}

		public void Display(){
			textSize(size);
			fill(colour.R,colour.G,colour.B,colour.alpha);
			stroke(border.R,border.G,border.B,border.alpha);
			// Drawn inside the W by H box starting at x,y, so long strings wrap to the box width.
			text(text,x,y,W,H);
		}
	}

	/**
	 * Clickable button drawn either as the base rectangle or as an image stretched to W by H, with
	 * an optional label held in its own inactive Text so only the button draws it.
	 */
	class StaticButton extends StaticUIComponent{
		PImage displayImage;
		Text displayText;
		Boolean hasImage;
		Boolean hasText;

		StaticButton(int x, int y, int W, int H){
			super(x,y,W,H);
			clickable=true;
			hasImage=false;
			hasText=false;
		}

		StaticButton(String text, int x, int y, int W, int H){
			super(x,y,W,H);
			clickable=true;
			displayText=new Text(text,x,y,W,H);
			displayText.setActive(false);
			hasImage=false;
			hasText=true;
			centerDisplayText();
		}

		/**
		 * Images resolve under path + "Assets/" and are upscaled fourfold; Display stretches them
		 * to W by H regardless.
		 */
		public void setImage(String s){
			displayImage=loadImage(path+"Assets/"+s);
			resizePoint(displayImage,4,4);
			hasImage=true;
		}

		/**
		 * The horizontal start is clamped at the button's left edge: with W=150 and realW=80 the
		 * text starts at x+35, with realW=200 at x. Vertical centring uses the font size, not the
		 * measured height: H=50 and size 16 give y+17.
		 */
		public void centerDisplayText(){
			if(!hasText) return;
			displayText.x=x+max(0,W/2-displayText.realW/2);
			displayText.y=y+(H/2-displayText.size/2);
		}

		public void offsetDisplayText(int dx,int dy){
			if(!hasText) return;
			displayText.x+=dx;
			displayText.y+=dy;
		}

		/**
		 * The new Text starts at the default size 12*SCALE, so callers set the size afterwards, as
		 * setup does.
		 */
		public void setDisplayText(String s){
			displayText=new Text(s,x,y,W,H);
			displayText.setActive(false);
			hasText=true;
			centerDisplayText();
		}

		public void Display(){
			if(!hasImage) super.Display();
			else{
				image(displayImage,x,y,W,H);
			}
			if(hasText) displayText.Display();
		}
	}

	/**
	 * Radio button whose group is the shared list affectedButtons; onClick clears pressed on every
	 * member before setting its own, so one member of the list stays pressed.
	 */
	class RadioButton extends StaticButton{
		PImage activeImage;
		Boolean pressed=false;
		ArrayList<RadioButton> affectedButtons;

		RadioButton(int x,int y,int W,int H,ArrayList<RadioButton> aff){
			super(x,y,W,H);
			setImage("circle.png");
			setActiveImage("radio_pressed.png");
			affectedButtons=aff;
		}

		/**
		 * The label built by the super constructor is replaced by one at x,y, then pushed right by
		 * the drawn image width (width/8) so it sits beside the circle.
		 */
		RadioButton(String s,int x,int y,int W,int H,ArrayList<RadioButton> aff){
			super(s,x,y,W,H);
			displayText=new Text(s,x,y,W,H);
			displayText.setActive(false);
			setImage("circle.png");
			setActiveImage("radio_pressed.png");
			offsetDisplayText(displayImage.width/8,0);
			affectedButtons=aff;
		}

		public void setActiveImage(String s){
			activeImage=loadImage(path+"Assets/"+s);
			resizePoint(activeImage,4,4);
		}

		public void onClick(){
			for(int i=0;i<affectedButtons.size();i++) affectedButtons.get(i).pressed=false;
			pressed=true;
		}

		public void Display(){
			// Drawn at one eighth of the fourfold-upscaled size, which is half the source image
			// size, and not stretched to W by H.
			if(!pressed) image(displayImage,x,y,displayImage.width/8,displayImage.height/8);
			else image(activeImage,x,y,activeImage.width/8,activeImage.height/8);
			if(hasText) displayText.Display();
		}
	}

	/**
	 * Numeric entry: a click focuses this field and unfocuses every other InputField in allUI,
	 * then each frame Display calls enterInput, which applies at most one released key to the
	 * float input while displayInput mirrors the typed characters.
	 */
	class InputField extends StaticUIComponent{
		PImage displayImage;
		Text displayText;
		float input;
		Text displayInput;
		Boolean hasImage;
		Boolean hasText;

		Boolean enteringText;
		Boolean floatPointPressed;
		Boolean justClicked;
		/**
		 * Place value of the next fractional digit: 0.1 for the first digit after the point,
		 * divided by ten after each one.
		 */
		float powOfTen;

		InputField(int x, int y, int W, int H){
			super(x,y,W,H);
			input=0;
			powOfTen=0.1f;
			clickable=true;
			enteringText=false;
			floatPointPressed=false;
			hasImage=false;
			hasText=false;
			justClicked=false;
			displayInput=new Text("",x,y,W,H);
			displayInput.setActive(false);
		}

		InputField(String text, int x, int y, int W, int H){
			super(x,y,W,H);
			input=0;
			powOfTen=0.1f;
			clickable=true;
			floatPointPressed=false;
			enteringText=false;
			justClicked=false;
			displayText=new Text(text,x,y,W,H);
			// Shifting left by the measured width right-aligns the label against the field's left
			// edge.
			displayText.x-=displayText.realW;
			displayText.setActive(false);
			displayInput=new Text("",x,y,W,H);
			displayInput.setActive(false);
			hasImage=false;
			hasText=true;
		}

		public float getInput(){
			return input;
		}

		public void setImage(String s){
			displayImage=loadImage(path+"Assets/"+s);
			resizePoint(displayImage,4,4);
			hasImage=true;
		}

		public void offsetDisplayText(int dx,int dy){
			if(!hasText) return;
			displayText.x+=dx;
			displayText.y+=dy;
		}

		public void setDisplayText(String s){
			// The old label is shifted back before being replaced; the new one ends at the field's
			// left edge unless it is wider than W: with W=200 a 150-pixel label starts at x-150, a
			// 260-pixel one at x-200.
			if(hasText) displayText.x+=displayText.realW;
			displayText=new Text(s,x,y,W,H);
			displayText.x=x-min(W,displayText.realW);
			displayText.setActive(false);
			hasText=true;
		}

		/**
		 * Rebuilds the label with the given box width, right-aligns it and centres label and typed
		 * text vertically. Both y values move relative to their current positions, so each call
		 * adds the offset again.
		 */
		public void centerDisplayText(int W){
			if(!hasText) return;
			displayText=new Text(displayText.text,x,y,W,H);
			displayText.x-=displayText.realW;
			displayText.setActive(false);
			displayText.y=displayText.y+(H/2-displayText.size/2);
			displayInput.y=displayInput.y+(H/2-displayInput.size/2);
		}

		public void centerDisplayText(){
			if(!hasText) return;
			displayText.y=displayText.y+(H/2-displayText.size/2);
			displayInput.y=displayInput.y+(H/2-displayInput.size/2);
		}

		/**
		 * Horizontal centring of the typed text, clamped to the left edge; run after every
		 * processed key.
		 */
		public void centerDisplayInput(){
			displayInput.x=x+max(0,W/2-displayInput.realW/2);
		}

		public void onClick(){
			for(int i=0;i<allUI.size();i++) if(allUI.get(i) instanceof InputField) ((InputField)allUI.get(i)).enteringText=false;
			enteringText=true;
			justClicked=true;
		}

		/**
		 * Typing 4 then 2 gives 4 then 4*10+2=42; typing '.' or ',' switches to fraction mode,
		 * where 5 adds 0.5 and leaves powOfTen at 0.01. Characters 48 to 57 are the ASCII digits
		 * '0' to '9'.
		 */
		public void enterInput(){
			// The first frame after focusing discards any release already pending, so a key
			// released before the click is not typed into the field.
			if(justClicked){
				haveReleasedKey=false;
				justClicked=false;
				return;
			}
			if(!haveReleasedKey) return;
			haveReleasedKey=false;
			if(!floatPointPressed){
				for(int i=0;i<=9;i++){
					if(lastKeyReleased==48+i){
						input*=10;
						input+=i;
						displayInput.setText(displayInput.text+(char)(48+i));
					}
				}
				if(lastKeyReleased==46 || lastKeyReleased==44){
					floatPointPressed=true;
					displayInput.setText(displayInput.text+'.');
				}
				if(lastKeyReleased==BACKSPACE){
					// Truncating division drops the last integer digit: 42 becomes 4.2 and then 4.
					// On empty text the value stays 0.
					input=(int)(input/10);
					if(displayInput.text.length()>0){
						String s="";
						for(int j=0;j<displayInput.text.length()-1;j++) s+=displayInput.text.charAt(j);
						displayInput.setText(s);
					}
				}
			}
			else{
				for(int i=0;i<=9;i++){
					if(lastKeyReleased==48+i){
						input+=powOfTen*i;
						powOfTen/=10;
						displayInput.setText(displayInput.text+(char)(48+i));
					}
				}
				if(lastKeyReleased==BACKSPACE){
					// Deleting the point only leaves fraction mode; powOfTen is then back at 0.1
					// because every fractional digit has been deleted before it.
					if(displayInput.text.charAt(displayInput.text.length()-1)=='.'){
						floatPointPressed=false;
					}
					else{
						// The last fractional digit sits at place powOfTen*10; dividing by that
						// place, truncating and taking mod 10 isolates it, it is subtracted at
						// that place, and powOfTen moves back up tenfold.
						input-=((int)(input/(powOfTen*10))%10)*(powOfTen*10);
						powOfTen*=10;
					}
					if(displayInput.text.length()>0){
						String s="";
						for(int j=0;j<displayInput.text.length()-1;j++) s+=displayInput.text.charAt(j);
						displayInput.setText(s);
					}
				}
			}
			// Enter or Return ends entry; the value typed so far stays in input.
			if(lastKeyReleased==ENTER || lastKeyReleased==RETURN){
				enteringText=false;
			}
			centerDisplayInput();
			System.out.println(input);
		}

		/**
		 * Keys are processed inside Display, so a focused field takes input only on frames when
		 * something draws it.
		 */
		public void Display(){
			if(enteringText){
				enterInput();
			}
			if(!hasImage) super.Display();
			else{
				image(displayImage,x,y,W,H);
			}
			if(hasText) displayText.Display();
			displayInput.Display();
		}
	}

	/**
	 * Stacks RadioButtons vertically textHeight apart (16 pixels at SCALE 2) and passes its own
	 * list as their group, so a click on one clears the others.
	 */
	class RadioButtonList extends StaticUIComponent{
		ArrayList<RadioButton> buttons;
		int textHeight;
		Text displayText;
		boolean hasText;
		RadioButtonList(int x,int y,int W,int H){
			super(x,y,W,H);
			textHeight=8*SCALE;
			hasText=false;
			buttons=new ArrayList<RadioButton>();
		}
		RadioButtonList(String text,int x,int y,int W,int H){
			super(x,y,W,H);
			textHeight=8*SCALE;
			hasText=false;
			buttons=new ArrayList<RadioButton>();
			setDisplayText(text);
		}

		public void addButton(String text){
			buttons.add(new RadioButton(text,x,y+textHeight*buttons.size(),W,H,buttons));
			// The first button added starts pressed, so once the list is non-empty pressedButton
			// finds a pressed button in the shown code.
			if(buttons.size()==1) buttons.get(0).pressed=true;
			buttons.get(buttons.size()-1).setActive(false);
		}

		public void offsetDisplayText(int dx,int dy){
			if(!hasText) return;
			displayText.x+=dx;
			displayText.y+=dy;
		}

		/**
		 * Returns the index of the first pressed button, or -1 when none is pressed.
		 */
		public int pressedButton(){
			for(int i=0;i<buttons.size();i++) if(buttons.get(i).pressed) return i;
			return -1;
		}

		/**
		 * Same label placement as InputField: any old label is shifted back, then the new one is
		 * right-aligned against x.
		 */
		public void setDisplayText(String s){
			if(hasText) displayText.x+=displayText.realW;
			displayText=new Text(s,x,y,W,H);
			displayText.x-=displayText.realW;
			displayText.setActive(false);
			hasText=true;
		}

		public void centerDisplayText(){
			if(!hasText) return;
			displayText.y=displayText.y+(H/2-displayText.size/2);
		}

		public void Display(){
			for(int i=0;i<buttons.size();i++) buttons.get(i).Display();
			if(hasText) displayText.Display();
		}
	}

	/**
	 * A 1x1 component with exact float coordinates, an optional image drawn in a fixed 32x32 box
	 * shifted by the image offset, and an optional label placed at the label offset; Plot uses it
	 * for data points and axis ticks.
	 */
	class Point extends StaticUIComponent{
		PImage displayImage;
		boolean hasImage=false;
		boolean hasLabel=false;
		boolean labelHidden=false;
		Text label;
		float xFloat;
		float yFloat;
		int xLabelOffset=5;
		int yLabelOffset=5;
		int xImageOffset=0;
		int yImageOffset=0;
		int maxImageX=32;
		int maxImageY=32;
		int maxLabelW=100;
		int maxLabelH=100;
		Point(float x,float y){
			// parseInt truncates the float position for the int x,y, while xFloat and yFloat keep
			// the exact values that Plot scales.
			super(PApplet.parseInt(x),PApplet.parseInt(y),1,1);
			xFloat=x;
			yFloat=y;
			hasImage=false;
		}
		Point(int x,int y){
			super(x,y,1,1);
			xFloat=x;
			yFloat=y;
			hasImage=false;
		}
		Point(float x,float y,String img){
			super(PApplet.parseInt(x),PApplet.parseInt(y),1,1);
			xFloat=x;
			yFloat=y;
			displayImage=loadImage(path+"Assets/"+img);
	    	resizePoint(displayImage,4,4);
			hasImage=true;
		}
		Point(int x,int y,String img){
			super(x,y,1,1);
			xFloat=x;
			yFloat=y;
			displayImage=loadImage(path+"Assets/"+img);
	    	resizePoint(displayImage,4,4);
			hasImage=true;
		}
		/**
		 * The given image object is stored without loading or resizing, so many points can share
		 * one already upscaled image.
		 */
		Point(float x,float y,PImage img){
			super(PApplet.parseInt(x),PApplet.parseInt(y),1,1);
			xFloat=x;
			yFloat=y;
			displayImage=img;
			hasImage=true;
		}
		Point(int x,int y,PImage img){
			super(x,y,1,1);
			xFloat=x;
			yFloat=y;
			displayImage=img;
			hasImage=true;
		}
		/**
		 * displayImage and label are the same objects as in other, so Translate on a copy also
		 * moves the original's label.
		 */
		Point(Point other){
			super(other.x,other.y,1,1);
			xFloat=other.xFloat;
			yFloat=other.yFloat;
			displayImage=other.displayImage;
			hasImage=other.hasImage;
			hasLabel=other.hasLabel;
			labelHidden=other.labelHidden;
			label=other.label;
			xLabelOffset=other.xLabelOffset;
			yLabelOffset=other.yLabelOffset;
			xImageOffset=other.xImageOffset;
			yImageOffset=other.yImageOffset;
			maxImageX=other.maxImageX;
			maxImageY=other.maxImageY;
			maxLabelW=other.maxLabelW;
			maxLabelH=other.maxLabelH;
			allUI.remove(allUI.size()-1);//a copy is only drawn, never kept
		}
		/**
		 * Moves to an absolute position and shifts any label by the same delta; xFloat and yFloat
		 * are left unchanged.
		 */
		public void Translate(int x,int y){
			int dx=x-this.x;
			int dy=y-this.y;
			this.x=x;
			this.y=y;
			if(label!=null){
				label.x+=dx;
				label.y+=dy;
			}
		}
		/**
		 * Only an existing label is moved; a label created later by setLabel(String) already uses
		 * these offsets.
		 */
		public void setLabelOffset(int dx,int dy){
			this.xLabelOffset=dx;
			this.yLabelOffset=dy;
			if(hasLabel){
				label.x=x+xLabelOffset;
				label.y=y+yLabelOffset;
			}
		}
		public void setImageOffset(int dx,int dy){
			this.xImageOffset=dx;
			this.yImageOffset=dy;
		}
		public void setImage(String s){
			displayImage=loadImage(path+"Assets/"+s);
			resizePoint(displayImage,4,4);
			hasImage=true;
		}
		public void setLabel(String s){
			label=new Text(s,x+xLabelOffset,y+yLabelOffset,maxLabelW,maxLabelH);
			label.setActive(false);
			hasLabel=true;
		}
		public void setLabel(Text t){
			label=t;
			label.setActive(false);
			hasLabel=true;
		}
		public void hideLabel(){
			labelHidden=true;
		}
		public void showLabel(){
			labelHidden=false;
		}
		public void Display(){
			if(!hasImage) super.Display();
			else{
				image(displayImage,x+xImageOffset,y+yImageOffset,maxImageX,maxImageY);
			}
			if(hasLabel && !labelHidden) label.Display();
		}
	}

	/**
	 * Formats f with exactly d decimals: 3.14159 with d=2 scales to 314.159, rounds to 314, peels
	 * off the digits 4 and 1 into "14", then prefixes the remaining 3 to give "3.14". With d=0 it
	 * is just the rounded integer.
	 */
	public String roundF(float f,int d){
		for(int i=0;i<d;i++) f*=10;
		int digits=round(f);
		String ans="";
		for(int i=0;i<d;i++){
			char ch=(char)(digits%10+48);
			digits/=10;
			ans=ch+ans;
		}
		if(d>0) ans="."+ans;
		ans=str(digits)+ans;
		return ans;
	}

	/**
	 * Maps data in [0,rangeX]x[0,rangeY] into the box with screen x = x + px*scalingFX and screen
	 * y = y+H - py*scalingFY, so values grow upward. Each of up to maxDatasets series has its own
	 * line colour and optional point style; updateDensity rebuilds the axis ticks.
	 */
	class Plot extends StaticUIComponent{
		int currentDataset=0;
		int maxDatasets=10;
		ArrayList<Point> xAxis;
		ArrayList<Point> yAxis;
		float rangeX=10;
		float rangeY=10;
		int densityX=10;
		int densityY=10;
		int labelSize=SCALE*10;
		float stepX=1;
		float stepY=1;
		ArrayList< ArrayList<Point> > dataPoints;
		Text xAxisLabel=null;
		Text yAxisLabel=null;
		int xAxisLabelYOffset=SCALE*20;
		int yAxisLabelXOffset=-SCALE*50;
		boolean hasAxisLabels=false;
		Point[] pointStyle=null;
		Point origin;
		Colour[] lineColour;
		float scalingFX;
		float scalingFY;
		PImage xAxisStep;
		PImage yAxisStep;
		int xAxisPrecision;
		int yAxisPrecision;
		Plot(int x,int y,int W, int H){
			super(x,y,W,H);
			// Pixels per data unit, for example W=320 and rangeX=10 give 32.
			scalingFX=this.W/rangeX;
			scalingFY=this.H/rangeY;
			xAxisPrecision=2;
			yAxisPrecision=2;
			xAxis=new ArrayList<Point>();
			yAxis=new ArrayList<Point>();
			xAxisStep=loadImage(path+"Assets/xAxisStep.png");
			yAxisStep=loadImage(path+"Assets/yAxisStep.png");
			resizePoint(xAxisStep,4,4);
			resizePoint(yAxisStep,4,4);
			dataPoints=new ArrayList< ArrayList<Point> >();
			// Sized for the default of 10 datasets, the same count as the dataPoints lists added
			// below.
			pointStyle=new Point[10];
			lineColour=new Colour[10];
			for(int i=0;i<maxDatasets;i++){
				dataPoints.add(new ArrayList<Point>());
				lineColour[i]=new Colour("red");
				pointStyle[i]=null;
			}
			origin=new Point(x,y+H);
			origin.setActive(false);
			updateDensity();
		}
		/**
		 * updateAxisLabels reads the current label texts, so setAxisLabels must run before setW or
		 * setH, as the plot subclasses do.
		 */
		@Override public void setW(int W){
			super.setW(W);
			updateAxisLabels();
			updateDensity();
		}
		@Override public void setH(int H){
			super.setH(H);
			updateAxisLabels();
			updateDensity();
		}
		/**
		 * Only the style and colour arrays are resized; dataPoints keeps the lists made by the
		 * constructor, and Display reads dataPoints.get(j) for every j below maxDatasets.
		 */
		public void setMaxDatasets(int mx){
			maxDatasets=mx;
			currentDataset=0;
			pointStyle=new Point[maxDatasets];
			lineColour=new Colour[maxDatasets];
			for(int i=0;i<maxDatasets;i++){
				lineColour[i]=new Colour("red");
				pointStyle[i]=null;
			}
		}
		public void setCurrentDataset(int ds){
			currentDataset=ds;
		}
		/**
		 * Acts on currentDataset, so select the dataset with setCurrentDataset first.
		 */
		public void setLineColour(Colour c){
			lineColour[currentDataset]=c;
		}
		public void setPointStyle(Point pt){
			pt.setActive(false);
			pointStyle[currentDataset]=pt;
		}
		public void setLabelSize(int s){
			labelSize=SCALE*s;
		}
		//[0,rangeX]x[0,rangeY]
		public void setRange(float rangeX,float rangeY){
			this.rangeX=rangeX;
			this.rangeY=rangeY;
			updateDensity();
		}
		public void setAxisPrecision(int xp,int yp){
			xAxisPrecision=xp;
			yAxisPrecision=yp;
			updateDensity();
		}
		public void setAxisLabels(String xText, String yText){
			hasAxisLabels=true;
			xAxisLabel=new Text(xText,x+W/2,y+H+xAxisLabelYOffset,W,H);
			xAxisLabel.setActive(false);
			yAxisLabel=new Text(yText,x+yAxisLabelXOffset,y+H/2,W,H);
			yAxisLabel.setActive(false);
		}
		public void updateAxisLabels(){
			xAxisLabel=new Text(xAxisLabel.text,x+W/2-xAxisLabel.realW/2,y+H+xAxisLabelYOffset,W,H);
			xAxisLabel.setActive(false);
			yAxisLabel=new Text(yAxisLabel.text,x-yAxisLabel.realW+yAxisLabelXOffset,y+H/2,W,H);
			yAxisLabel.setActive(false);
		}
		/**
		 * stepX equals W/densityX pixels and tick i is labelled i*rangeX/densityX: W=600,
		 * rangeX=24 and densityX=20 give ticks 30 pixels apart labelled 0, 1.2, 2.4 and so on,
		 * shown as "0", "1", "2" at precision 0.
		 */
		public void updateDensity(){
			scalingFX=W/rangeX;
			scalingFY=H/rangeY;
			stepX=scalingFX*rangeX/densityX;
			stepY=scalingFY*rangeY/densityY;
			xAxis=new ArrayList<Point>();
			yAxis=new ArrayList<Point>();
			for(int i=0;i<=densityX;i++){
				// X ticks sit on the bottom edge, raised by the tick image's drawn height
				// (height/8), with labels centred below them.
				Point p=new Point(PApplet.parseInt(x+stepX*i),y+H-xAxisStep.height/8, xAxisStep);
				p.setLabel(roundF(stepX*i/scalingFX,xAxisPrecision));
				p.setLabelOffset(-p.label.realW/2,8*SCALE+xAxisStep.height/8);
				p.label.setSize(labelSize);
				p.setActive(false);
				xAxis.add(p);
			}
			for(int i=0;i<=densityY;i++){
				// Y ticks sit just left of the box; their labels are right-aligned to the left of
				// the tick and raised by 4*SCALE.
				Point p=new Point(x-yAxisStep.width/8,PApplet.parseInt(y+H-stepY*i), yAxisStep);
				p.setLabel(roundF(stepY*i/scalingFY,yAxisPrecision));
				p.setLabelOffset(-p.label.realW,-4*SCALE);
				p.label.setSize(labelSize);
				p.setActive(false);
				yAxis.add(p);
			}
		}
		public void setDensity(int dx,int dy){
			densityX=dx;
			densityY=dy;
			updateDensity();
		}
		/**
		 * Points store raw data coordinates; with an image style they share the style's image and
		 * are offset by minus one eighth of its upscaled size.
		 */
		public void addData(float px,float py){
			if(pointStyle[currentDataset]==null){
				Point p=new Point(px,py);
				p.setActive(false);
				dataPoints.get(currentDataset).add(p);
			}
			else{
				if(pointStyle[currentDataset].hasImage){
					Point p=new Point(px,py,pointStyle[currentDataset].displayImage);
					p.setImageOffset(-pointStyle[currentDataset].displayImage.width/8,-pointStyle[currentDataset].displayImage.height/8);
					p.setActive(false);
					dataPoints.get(currentDataset).add(p);
				}
				else{
					Point p=new Point(px,py);
					p.setActive(false);
					dataPoints.get(currentDataset).add(p);
				}
			}
		}
		/**
		 * Works on per-frame copies translated to screen positions, so stored points stay in data
		 * coordinates; each series is drawn as its points and then lines between consecutive
		 * points.
		 */
		public void Display(){
			super.Display();
			for(int j=0;j<maxDatasets;j++){
				for(int i=0;i<dataPoints.get(j).size();i++){
					Point p=new Point(dataPoints.get(j).get(i));
					// With H=320 and rangeY=200, scalingFY is 1.6 and py=100 lands 160 pixels
					// above the bottom edge.
					p.Translate(round(x+p.xFloat*scalingFX), round(y+H-p.yFloat*scalingFY));
					p.setActive(false);
					p.Display();
				}
				for(int i=1;i<dataPoints.get(j).size();i++){
					Point p=new Point(dataPoints.get(j).get(i));
					Point pM1=new Point(dataPoints.get(j).get(i-1));
					p.Translate(round(x+p.xFloat*scalingFX), round(y+H-p.yFloat*scalingFY));
					pM1.Translate(round(x+pM1.xFloat*scalingFX), round(y+H-pM1.yFloat*scalingFY));
					p.setActive(false);
					pM1.setActive(false);
					stroke(lineColour[j].R,lineColour[j].G,lineColour[j].B,lineColour[j].alpha);
					line(p.x,p.y,pM1.x,pM1.y);
				}
			}
			for(int i=0;i<xAxis.size();i++){
				Point p=new Point(xAxis.get(i));
				p.setActive(false);
				p.Display();
			}
			for(int i=0;i<yAxis.size();i++){
				Point p=new Point(yAxis.get(i));
				p.setActive(false);
				p.Display();
			}
			if(hasAxisLabels){
				xAxisLabel.Display();
				yAxisLabel.Display();
			}
		}
	}

	/**
	 * Series 0 is the total monthly payment, 1 its principal part, 2 its interest and 3 what is
	 * left to pay, from the equal-payment amount A = P*r*m^n/(m^n-1) with m = 1+r, or P/n at zero
	 * rate.
	 */
	class AnnuityPlot extends Plot{
		Loan loan;
		AnnuityPlot(int x,int y,int W, int H){
			super(x,y,W,H);
			setMaxDatasets(4);
			loan=new Loan();
			setColour(new Colour(255,240,200));
			setBorder(new Colour("3:1:3"));
			setRange(10,200);
			setAxisPrecision(0,2);
			setAxisLabels("Time (Months)","Amount (€)");
			setDensity(20,20);
			// setW runs after setAxisLabels because it rebuilds the axis labels from their texts.
			setW(300*SCALE);
			lineColour[1]=new Colour("blue");
			lineColour[2]=new Colour("green");
			setCurrentDataset(0);
			setPointStyle(new Point(0,0,"small_coin.png"));
			setCurrentDataset(1);
			setPointStyle(new Point(0,0,"principal.png"));
			setCurrentDataset(2);
			setPointStyle(new Point(0,0,"interest.png"));
			setCurrentDataset(0);
		}
		AnnuityPlot(int x,int y,int W, int H,Loan loan){
			super(x,y,W,H);
			setMaxDatasets(4);
			setLoanData(loan.duration,loan.amount,loan.rate,-1,-1,false,-1,-1);
		}
		//Delay borders don't check for negative_left!
		public void setLoanData(int len,float pay,float rate,int LBound,int RBound,boolean doDelay,int LDelay,int RDelay){
			loan=new Loan();
			if(doDelay) loan.setDuration(len+max(RDelay-LDelay+1,0));
			else loan.setDuration(len);
			loan.setAmount(pay);
			loan.setRate(rate);
			dataPoints.set(0,new ArrayList<Point>());
			dataPoints.set(1,new ArrayList<Point>());
			dataPoints.set(2,new ArrayList<Point>());
			dataPoints.set(3,new ArrayList<Point>());
			int L=(LBound==-1)? 1:LBound;
			int R=(RBound==-1)? loan.duration:RBound;
			float exp=1;
			for(int i=1;i<=len;i++) exp=exp*(1+rate);
			// Example: pay=1200, len=12 and rate=0.01 give exp of about 1.1268 and A of about
			// 106.62.
			float A=(rate==0)? pay/len:pay*((rate*exp)/(exp-1));
			exp=1;
			float BOfDelay=0;
			float exp2=1;
			for(int j=1;j<LDelay;j++) exp2=exp2*(1+rate);
			//remaining balance when the delay starts
			BOfDelay=(rate==0)? pay-A*(LDelay-1):exp2*pay-A*((exp2-1)/rate);
			for(int i=1;i<=loan.duration;i++){
				if(!doDelay){
					if(i>=L && i<=R){
						setCurrentDataset(0);
						addData(i,A);
					}//total
					// exp holds m^(i-1) here, because it is advanced only at the end of a
					// non-delayed month, so B is the balance before payment i. In the example
					// month 1 has B=1200, interest 12 and principal 94.62.
					float B=(rate==0)? pay-A*(i-1):exp*pay-A*((exp-1)/rate);
					if(i>=L && i<=R){
						setCurrentDataset(1);
						addData(i,A-B*rate);
						setCurrentDataset(2);
						addData(i,B*rate);
						setCurrentDataset(3);
						addData(i,(len-i)*A);
					}//Left to pay_t = A*(n-t)
					exp=exp*(1+rate);//m^t
				}
				else{
					// During the delay exp is not advanced, so once the delay ends the balance
					// formula resumes from the balance at LDelay, and each delay month pays
					// interest on that frozen balance.
					if(i>=LDelay && i<=RDelay){//Total only interest!
						if(i>=L && i<=R){
							setCurrentDataset(0);
							addData(i,BOfDelay*rate);
							setCurrentDataset(1);
							addData(i,0);
							setCurrentDataset(2);
							addData(i,BOfDelay*rate);
							setCurrentDataset(3);
							addData(i,(RDelay-i)*rate*BOfDelay+(loan.duration-RDelay)*A);
						}
					}
					else{
						if(i>=L && i<=R){
							setCurrentDataset(0);
							addData(i,A);
						}//total
						// At zero rate the delay months are subtracted from the count of payments
						// already made.
						float B=(rate==0)? pay-A*(i-1-((i>RDelay)? RDelay-LDelay+1:0)):exp*pay-A*((exp-1)/rate);
						if(i>=L && i<=R){
							setCurrentDataset(1);
							addData(i,A-B*rate);
							setCurrentDataset(2);
							addData(i,B*rate);
							setCurrentDataset(3);
							// Before the delay, the remainder is the normal months still due
							// before it, the interest for the whole delay and every payment after
							// it.
							if(i<LDelay) addData(i,(LDelay-i-1)*A+(RDelay-LDelay+1)*rate*BOfDelay+(loan.duration-RDelay)*A);
							else addData(i,(loan.duration-i)*A);
						}//Left to pay_t = A*(n-t)+interest_{Lr-1}*rate*(Rr-Lr+1)
						exp=exp*(1+rate);//m^t
					}
				}
			}
			updatePlotSettings(A);
		}
		public void updatePlotSettings(float A){
			// The y range ends 10% above A, so A=106.62 gives a top of about 117.28.
			if(loan!=null) setRange(loan.duration,A*1.1f);
		}
	}

	/**
	 * Each non-delayed month repays the equal principal pay/len plus interest on the outstanding
	 * balance; series 0 to 3 are total, principal, interest and left to pay, as in AnnuityPlot.
	 */
	class LinearPlot extends Plot{
		Loan loan;
		LinearPlot(int x,int y,int W, int H){
			super(x,y,W,H);
			setMaxDatasets(4);
			loan=new Loan();
			setColour(new Colour(255,240,200));
			setBorder(new Colour("3:1:3"));
			setRange(10,200);
			setAxisPrecision(0,2);
			setAxisLabels("Time (Months)","Amount (€)");
			setDensity(20,20);
			setW(300*SCALE);
			lineColour[1]=new Colour("blue");
			lineColour[2]=new Colour("green");
			setCurrentDataset(0);
			setPointStyle(new Point(0,0,"small_coin.png"));
			setCurrentDataset(1);
			setPointStyle(new Point(0,0,"principal.png"));
			setCurrentDataset(2);
			setPointStyle(new Point(0,0,"interest.png"));
			setCurrentDataset(0);
		}
		LinearPlot(int x,int y,int W, int H,Loan loan){
			super(x,y,W,H);
			setMaxDatasets(4);
			setLoanData(loan.duration,loan.amount,loan.rate,-1,-1,false,-1,-1);
		}
		//Delay borders don't check for negative_left!
		public void setLoanData(int len,float pay,float rate,int LBound,int RBound,boolean doDelay,int LDelay,int RDelay){
			loan=new Loan();
			if(doDelay) loan.setDuration(len+max(RDelay-LDelay+1,0));
			else loan.setDuration(len);
			loan.setAmount(pay);
			loan.setRate(rate);
			dataPoints.set(0,new ArrayList<Point>());
			dataPoints.set(1,new ArrayList<Point>());
			dataPoints.set(2,new ArrayList<Point>());
			dataPoints.set(3,new ArrayList<Point>());
			int L=(LBound==-1)? 1:LBound;
			int R=(RBound==-1)? loan.duration:RBound;
			float equalPrincipal=pay/len;
			float totalSum=0;
			if(!doDelay){
				for(int i=1;i<=loan.duration;i++){
					if(i>=L && i<=R){
						setCurrentDataset(0);
						// Without delay the balance before month i is pay*(1-(i-1)/len): pay=1200,
						// len=12 and rate=0.01 give 100+12=112 in month 1 and 100+1=101 in month
						// 12.
						addData(i,equalPrincipal+rate*pay*(1-(float)(i-1)/len));
						setCurrentDataset(1);
						addData(i,equalPrincipal);
						setCurrentDataset(2);
						addData(i,rate*pay*(1-(float)(i-1)/len));
					}
					// The sum covers every month, not only the filtered ones, so the left-to-pay
					// series is right under month filters.
					totalSum+=equalPrincipal+rate*pay*(1-(float)(i-1)/len);
				}
				setCurrentDataset(3);
				// Starting from the total and subtracting each month's payment leaves the
				// remainder after that month: the example totals 1278, leaving 1166 after month 1.
				float prev=totalSum;
				for(int i=1;i<=loan.duration;i++){
					if(i>=L && i<=R) addData(i,prev-(equalPrincipal+rate*pay*(1-(float)(i-1)/len)));
					prev-=equalPrincipal+rate*pay*(1-(float)(i-1)/len);
				}
			}
			else{
				// toPay tracks the balance explicitly because delay months pay only interest and
				// leave it unchanged.
				float toPay=pay;
				for(int i=1;i<=loan.duration;i++){
					if(i>=LDelay && i<=RDelay){
						if(i>=L && i<=R){
							setCurrentDataset(0);
							addData(i,rate*toPay);
							setCurrentDataset(1);
							addData(i,0);
							setCurrentDataset(2);
							addData(i,rate*toPay);
						}
						totalSum+=rate*toPay;
					}
					else{
						if(i>=L && i<=R){
							setCurrentDataset(0);
							addData(i,equalPrincipal+rate*toPay);
							setCurrentDataset(1);
							addData(i,equalPrincipal);
							setCurrentDataset(2);
							addData(i,rate*toPay);
						}
						totalSum+=equalPrincipal+rate*toPay;
						toPay-=equalPrincipal;
					}
				}
				setCurrentDataset(3);
				float prev=totalSum;
				toPay=pay;
				for(int i=1;i<=loan.duration;i++){
					if(i>=LDelay && i<=RDelay){
						if(i>=L && i<=R) addData(i,prev-(rate*toPay));
						prev-=rate*toPay;
					}
					else{
						if(i>=L && i<=R) addData(i,prev-(equalPrincipal+rate*toPay));
						prev-=equalPrincipal+rate*toPay;
						toPay-=equalPrincipal;
					}
				}
			}
			updatePlotSettings(totalSum,len);
		}
		public void updatePlotSettings(float ts,float len){
			if(loan!=null){
				float equalPrincipal=loan.amount/len;
				// The top of the y range is the month-1 payment, which for a non-negative rate is
				// the largest total in either schedule.
				setRange(loan.duration,equalPrincipal+loan.amount*loan.rate);
			}
		}
	}

	/**
	 * Grid with one column per dataset plus a month column, and one row per point of dataset 0
	 * plus a header row. Cell (i,j) shows point j-1 of dataset i-1, so every dataset needs at
	 * least as many points as dataset 0, which the plots give by adding all four series under the
	 * same month conditions.
	 */
	class PlotTable extends StaticUIComponent{
		int cols;
		int rows;
		StaticUIComponent[][] tableSquares;
		Text[][] tableTexts;
		PlotTable(Plot P,int x,int y,int W, int H, String[] labels){
			super(x,y,W,H);
			cols=P.maxDatasets+1;
			rows=P.dataPoints.get(0).size()+1;
			// With too few labels the constructor returns before allocating the grid; setup passes
			// five labels for four datasets.
			if(labels.length<cols) return;
			// For example 320/5 = 64-pixel columns, and 24 months give 320/25 = 12-pixel rows.
			int cellW=W/cols;
			int cellH=H/rows;

			tableSquares=new StaticUIComponent[cols][rows];
			tableTexts=new Text[cols][rows];

			for(int i=1;i<cols;i++){
				for(int j=1;j<rows;j++){
					tableSquares[i][j]=new StaticUIComponent(x+i*cellW,y+j*cellH,cellW,cellH);
					tableSquares[i][j].setColour(new Colour(255,255,240,240));
					tableSquares[i][j].setActive(false);
					tableTexts[i][j]=new Text(str(P.dataPoints.get(i-1).get(j-1).yFloat),x+i*cellW,y+j*cellH,cellW,cellH);
					tableTexts[i][j].setSize(6*SCALE);
					tableTexts[i][j].setActive(false);
				}
			}

			for(int j=1;j<rows;j++){
				tableSquares[0][j]=new StaticUIComponent(x,y+j*cellH,cellW,cellH);
				tableSquares[0][j].setColour(new Colour(240,150,255,255));
				tableSquares[0][j].setActive(false);
				tableTexts[0][j]=new Text(str(P.dataPoints.get(0).get(j-1).xFloat),x,y+j*cellH,cellW,cellH);
				tableTexts[0][j].setColour(new Colour("red"));
				tableTexts[0][j].setSize(6*SCALE);
				tableTexts[0][j].setActive(false);
			}

			// The header row spans every column, including the month column.
			for(int i=0;i<cols;i++){
				tableSquares[i][0]=new StaticUIComponent(x+i*cellW,y,cellW,cellH);
				tableSquares[i][0].setColour(new Colour(0,0,50,255));
				tableSquares[i][0].setActive(false);
				tableTexts[i][0]=new Text(labels[i],x+i*cellW,y,cellW,cellH);
				tableTexts[i][0].setColour(new Colour("white"));
				tableTexts[i][0].setSize(6*SCALE);
				tableTexts[i][0].setActive(false);
			}
		}
		public void Display(){
			for(int i=0;i<cols;i++){
				for(int j=0;j<rows;j++){
					tableSquares[i][j].Display();
					tableTexts[i][j].Display();
				}
			}
		}
	}

	/**
	 * Copy of the table's cell texts indexed [column][row], written by the CSV export.
	 */
	class StringTable{
		PlotTable UITable;
		String[][] table;
		StringTable(PlotTable pt){
			UITable=pt;
			table=new String[UITable.cols][UITable.rows];
			for(int i=0;i<UITable.cols;i++){
				for(int j=0;j<UITable.rows;j++){
					table[i][j]=UITable.tableTexts[i][j].text;
				}
			}
		}
	}

	/**
	 * Checkbox drawn like RadioButton but toggling its own state on each click, independent of any
	 * group.
	 */
	class Checkbox extends StaticButton{
		PImage activeImage;
		Boolean pressed=false;

		Checkbox(int x,int y,int W,int H){
			super(x,y,W,H);
			setImage("rounded.png");
			setActiveImage("rounded_checker.png");
		}

		Checkbox(String s,int x,int y,int W,int H){
			super(s,x,y,W,H);
			displayText=new Text(s,x,y,W,H);
			displayText.setActive(false);
			setImage("rounded.png");
			setActiveImage("rounded_checker.png");
			offsetDisplayText(displayImage.width/8,0);
		}

		public void setActiveImage(String s){
			activeImage=loadImage(path+"Assets/"+s);
			resizePoint(activeImage,4,4);
		}

		public void onClick(){
			pressed=!pressed;
		}

		public void Display(){
			if(!pressed) image(displayImage,x,y,displayImage.width/8,displayImage.height/8);
			else image(activeImage,x,y,activeImage.width/8,activeImage.height/8);
			if(hasText) displayText.Display();
		}
	}

	/**
	 * Checkbox at one sixth of the width and two range fields at three and five sixths; the fields
	 * are drawn, and so take typed input, only while the box is checked.
	 */
	class HiddenRangeInput extends StaticUIComponent{
		Checkbox checker;
		InputField LRange;
		InputField RRange;

		HiddenRangeInput(int x, int y, int W, int H,String text,String left,String right){
			super(x,y,W,H);
			checker=new Checkbox(text,x+W/6,y,W/6,H);
			checker.setActive(false);
			LRange=new InputField(left,x+3*(W/6),y,W/6,H);
			LRange.setDisplayText(left);
			LRange.displayText.setSize(10*SCALE);
			LRange.displayInput.colour=new Colour("black");
			LRange.setImage("rounded.png");
			LRange.centerDisplayText();
			RRange=new InputField(right,x+5*(W/6),y,W/6,H);
			RRange.setDisplayText(right);
			RRange.displayText.setSize(10*SCALE);
			RRange.displayInput.colour=new Colour("black");
			RRange.setImage("rounded.png");
			RRange.centerDisplayText();
			LRange.setActive(false);
			RRange.setActive(false);
		}

		/**
		 * {-1,-1} when unchecked; updateMyLoan raises both values to at least 1 before use.
		 */
		public float[] getRange(){
			if(checker.pressed==false){
				return new float[]{-1,-1};
			}
			else{
				return new float[]{LRange.getInput(),RRange.getInput()};
			}
		}

		public void Display(){
			checker.Display();
			if(checker.pressed){
				LRange.Display();
				RRange.Display();
			}
		}
	}

	class PlotButton extends StaticButton{
		PlotButton(int x, int y, int W, int H){
			super(x,y,W,H);
		}

		PlotButton(String text, int x, int y, int W, int H){
			super(text,x,y,W,H);
		}

		/**
		 * Only sets flags; updateMyLoan recomputes and shows a plot later in the same frame.
		 */
		public void onClick(){
			plotting=true;
			tabular=false;
		}
	}

	class TableButton extends StaticButton{
		TableButton(int x, int y, int W, int H){
			super(x,y,W,H);
		}

		TableButton(String text, int x, int y, int W, int H){
			super(text,x,y,W,H);
		}

		/**
		 * Only sets flags; updateMyLoan rebuilds the table later in the same frame.
		 */
		public void onClick(){
			tabular=true;
			plotting=false;
		}
	}

	class ExportTableButton extends StaticButton{
		ExportTableButton(int x,int y, int W, int H){
			super(x,y,W,H);
		}

		ExportTableButton(String text, int x,int y, int W, int H){
			super(text,x,y,W,H);
		}

		/**
		 * draw opens the save dialog while this flag is set.
		 */
		public void onClick(){
			wantToSave=true;
		}
	}

	class ResetButton extends StaticButton{
		ResetButton(int x,int y, int W, int H){
			super(x,y,W,H);
		}

		ResetButton(String text, int x,int y, int W, int H){
			super(text,x,y,W,H);
		}

		/**
		 * updateMyLoan hides both plots and the table when it sees this flag.
		 */
		public void onClick(){
			unshowing=true;
		}
	}

	/**
	 * plotting and tabular are cleared by updateMyLoan, unshowing there as well, and wantToSave by
	 * fileSelected.
	 */
	boolean plotting=false;
	boolean unshowing=false;
	boolean tabular=false;
	boolean wantToSave=false;
	boolean boundedL=false;
	boolean boundedR=false;
	boolean delaying=false;
	int LBound=0;
	int RBound=0;
	PlotButton plotButton;
	TableButton tableButton;
	ExportTableButton saveButton;
	ResetButton resetButton;
	PlotTable myPlotTable;
	StringTable output;
	InputField loanInput;
	InputField yearsInput;
	InputField monthsInput;
	InputField rateInput;
	InputField monthLFilter;
	InputField monthRFilter;
	InputField delayLRange;
	InputField delayRRange;
	HiddenRangeInput delayInput;
	Text monthsNote;
	Text yearsNote;
	Plot myPlot;
	LinearPlot linearLoan;
	AnnuityPlot annuityLoan;
	RadioButtonList loanChoice;
	Loan myLoan;

	public void settings(){
	// Processing requires size() in settings when the sketch runs outside its own editor.
	size(SCALE*640,SCALE*360);
	}

	public void setup(){
		// The working directory with backslashes turned into slashes; every asset is loaded from
		// path + "Assets/".
		path=System.getProperty("user.dir").replace("\\","/");
		path+="/data/";

		background=loadImage(path+"Assets/background.png");
		resizePoint(background,SCALE,SCALE);
		// Created before the first component; the background image is not a component and does not
		// need the list.
		allUI = new ArrayList<StaticUIComponent>();

		// The string given to each constructor is replaced at once by setDisplayText; the size is
		// set after it because setDisplayText resets it.
		plotButton=new PlotButton("curve sketch go brr",0*SCALE,25*SCALE,75*SCALE,25*SCALE);
		plotButton.setImage("classic.png");
		plotButton.setDisplayText("Plot the payments");
		plotButton.displayText.setSize(8*SCALE);

		tableButton=new TableButton("'; drop all tables;",100*SCALE,25*SCALE,75*SCALE,25*SCALE);
		tableButton.setImage("classic.png");
		tableButton.setDisplayText("See the payment table");
		tableButton.displayText.setSize(8*SCALE);

		saveButton=new ExportTableButton("hello world",200*SCALE,25*SCALE,75*SCALE,25*SCALE);
		saveButton.setImage("classic.png");
		saveButton.setDisplayText("Export as CSV");
		saveButton.displayText.setSize(8*SCALE);
		saveButton.displayText.setColour(new Colour(125,100,0));

		resetButton=new ResetButton("here we go again",25*SCALE,100*SCALE,25*SCALE,25*SCALE);
		resetButton.setImage("reset.png");
		resetButton.setDisplayText("");
		resetButton.displayText.setSize(8*SCALE);
		resetButton.displayText.setColour(new Colour(125,100,0));

		loanInput=new InputField(100*SCALE,180*SCALE,100*SCALE,20*SCALE);
		loanInput.setDisplayText("Enter the loan amount:");
		loanInput.displayText.setSize(10*SCALE);
		loanInput.displayInput.colour=new Colour("black");
		loanInput.setImage("rounded.png");
		loanInput.colour=new Colour(0,0,0,32);
		loanInput.centerDisplayText();

		yearsInput=new InputField(100*SCALE,220*SCALE,100*SCALE,20*SCALE);
		yearsInput.setDisplayText("Enter the loan duration:");
		yearsInput.displayText.setSize(10*SCALE);
		yearsInput.displayInput.colour=new Colour("black");
		yearsInput.setImage("rounded.png");
		yearsInput.colour=new Colour(0,0,0,32);
		yearsInput.centerDisplayText();

		yearsNote=new Text(" years, ",200*SCALE,225*SCALE,50*SCALE,20*SCALE);

		monthsInput=new InputField(250*SCALE,220*SCALE,100*SCALE,20*SCALE);
		monthsInput.setDisplayText("");
		monthsInput.displayInput.colour=new Colour("black");
		monthsInput.setImage("rounded.png");
		monthsInput.colour=new Colour(0,0,0,32);
		monthsInput.centerDisplayText();

		monthsNote=new Text(" months",350*SCALE,225*SCALE,50*SCALE,20*SCALE);

		monthLFilter=new InputField(450*SCALE,300*SCALE,50*SCALE,20*SCALE);
		monthLFilter.setDisplayText("Only months from:");
		// The label is rebuilt with a 100*SCALE box before its size is set, unlike the other
		// fields.
		monthLFilter.centerDisplayText(100*SCALE);
		monthLFilter.displayText.setSize(10*SCALE);
		monthLFilter.displayInput.colour=new Colour("black");
		monthLFilter.setImage("rounded.png");
		monthLFilter.colour=new Colour(0,0,0,32);

		monthRFilter=new InputField(550*SCALE,300*SCALE,50*SCALE,20*SCALE);
		monthRFilter.setDisplayText("to:   ");
		monthRFilter.displayInput.colour=new Colour("black");
		monthRFilter.setImage("rounded.png");
		monthRFilter.colour=new Colour(0,0,0,32);
		monthRFilter.centerDisplayText();

		rateInput=new InputField(100*SCALE,260*SCALE,100*SCALE,20*SCALE);
		rateInput.setDisplayText("Enter the yearly rate (%):");
		rateInput.displayText.setSize(8*SCALE);
		rateInput.displayInput.colour=new Colour("black");
		rateInput.setImage("rounded.png");
		rateInput.colour=new Colour(0,0,0,32);
		rateInput.centerDisplayText();

		// Button index 0 is the annuity loan and 1 the linear loan, which is how updateMyLoan
		// reads pressedButton.
		loanChoice=new RadioButtonList("Loan Type ",270*SCALE,260*SCALE,100*SCALE,20*SCALE);
		loanChoice.addButton("Annuity Loan");
		loanChoice.addButton("Linear Loan");

		delayInput=new HiddenRangeInput(350*SCALE,260*SCALE,240*SCALE,20*SCALE,"Delay the payments?","From:","to:");

		// Both plots share one box; updateMyLoan keeps at most one of them active.
		linearLoan=new LinearPlot((320)*SCALE,40*SCALE,160*SCALE,160*SCALE);
		annuityLoan=new AnnuityPlot((320)*SCALE,40*SCALE,160*SCALE,160*SCALE);

		// Default schedule of 24 months, 40000 and rate 0.20 so the plots and table have data
		// before any input.
		linearLoan.setLoanData(24,40000,0.20f,-1,-1,false,-1,-1);//some default data
		linearLoan.setActive(false);
		annuityLoan.setLoanData(24,40000,0.20f,-1,-1,false,-1,-1);
		annuityLoan.setActive(false);

		myLoan=new Loan();

		String[] tempLabels={"Time (months)","Total","Principal","Interest","Left to pay"};
		// Built from the default annuity data so output exists and export works before the table
		// button is pressed.
		myPlotTable=new PlotTable(annuityLoan,320*SCALE,40*SCALE,160*SCALE,160*SCALE,tempLabels);
		myPlotTable.setActive(false);

		output=new StringTable(myPlotTable);

		background(background);
	}

	/**
	 * Clicks are polled after rendering, so flags set by onClick are handled by updateMyLoan
	 * within the same frame.
	 */
	public void draw(){
		background(background);
		renderUI();
		doClicks();
		getRestrictions();
		updateMyLoan();
		if(wantToSave) saveTableToFile();
		// key holds the last key typed, so the debug output repeats every frame while 't' was the
		// last key.
		if(debugMode && key=='t') doDebug();
	}

	/**
	 * Shows a Swing chooser filtered to .csv files; draw is held up until it closes, and a
	 * cancelled dialog leads to fileSelected(null).
	 */
	public void saveTableToFile(){
		JFileChooser chooseFile=new JFileChooser();

		File currentDirectory = new File(System.getProperty("user.dir").replace("\\", "/"));
		chooseFile.setCurrentDirectory(currentDirectory);

		chooseFile.setDialogTitle("Save Level");
		chooseFile.setFileFilter(new FileFilter() 
		{
			public String getDescription() 
			{
				return "CSV File (*.csv)";
			}

			public boolean accept(File thisFile) 
			{
				if(thisFile.isDirectory()) return true;
				String filename = thisFile.getName().toLowerCase();
				return filename.endsWith(".csv");
			}
		});

		chooseFile.setCurrentDirectory(currentDirectory);

		int returnValue = chooseFile.showOpenDialog(null);

		if(returnValue==JFileChooser.APPROVE_OPTION){
			File selectedFile = chooseFile.getSelectedFile();
			fileSelected(selectedFile);
		}
		else{
			fileSelected(null);
		}
	}

	/**
	 * A null selection falls back to my_table.csv relative to the working directory. Rows are
	 * written as lines with comma-separated cells in column order, with no newline after the last
	 * row.
	 */
	public void fileSelected(File selection) {
		if (selection == null) {
			System.out.println("Saving level as 'my_table.csv'");
			selection=new File("my_table.csv");
		}
	
		try {
			FileWriter myWriter = new FileWriter (selection.getAbsolutePath());
			for(int i=0;i<output.UITable.rows;i++){
				for(int j=0;j<output.UITable.cols;j++){
					myWriter.write(output.table[j][i]);
					if(j+1<output.UITable.cols) myWriter.write(",");
					else if(i+1<output.UITable.rows) myWriter.write("\n");
				}
			}
			myWriter.close();
		}
		catch(IOException e){
			System.out.println("An error occurred while trying to access the file: "+e.getMessage());
		}
		// Cleared even after a failed write, so the dialog is not reopened every frame.
		wantToSave=false;
	}

	public void renderUI(){
		for(int i=0;i<allUI.size();i++) if(allUI.get(i).isActive) allUI.get(i).Display();
	}

	public void doClicks(){
		// Checks clickable only, not isActive, so components hidden from renderUI, such as radio
		// buttons, still react to clicks.
		for(int i=0;i<allUI.size();i++) if(allUI.get(i).clickable) allUI.get(i).click();
	}

	/**
	 * A month filter is in force only when its field shows typed text; the float input is
	 * truncated to whole months.
	 */
	public void getRestrictions(){
		if(monthLFilter.displayInput.text.equals("")) boundedL=false;
		else{
			boundedL=true;
			LBound=(int)monthLFilter.getInput();
		}
		if(monthRFilter.displayInput.text.equals("")) boundedR=false;
		else{
			boundedR=true;
			RBound=(int)monthRFilter.getInput();
		}
		delaying=delayInput.checker.pressed;
	}

	/**
	 * Runs every frame but recomputes only after the plot or table button; the yearly percentage
	 * is divided by 1200 for a monthly fraction, so 12 becomes 0.01.
	 */
	public void updateMyLoan(){
		getRestrictions();
		if(plotting || tabular){
			int years=(int)yearsInput.getInput();
			int months=(int)monthsInput.getInput();
			System.out.println(str(years)+" "+str(months));
			myLoan.setDuration(years,months);
			myLoan.setAmount(loanInput.getInput());
			myLoan.setRate(rateInput.getInput()/1200);
			if(boundedL && boundedR){
				if(!delaying){
					linearLoan.setLoanData(myLoan.duration,myLoan.amount,myLoan.rate,LBound,RBound,false,-1,-1);
					annuityLoan.setLoanData(myLoan.duration,myLoan.amount,myLoan.rate,LBound,RBound,false,-1,-1);
				}
				else{
					// Delay bounds are raised to at least 1, so an unchecked range's -1 values
					// become month 1.
					linearLoan.setLoanData(myLoan.duration,myLoan.amount,myLoan.rate,LBound,RBound,true,max((int)delayInput.getRange()[0],1),max((int)delayInput.getRange()[1],1));
					annuityLoan.setLoanData(myLoan.duration,myLoan.amount,myLoan.rate,LBound,RBound,true,max((int)delayInput.getRange()[0],1),max((int)delayInput.getRange()[1],1));
				}
			}
			else if(boundedL){
				if(!delaying){
					linearLoan.setLoanData(myLoan.duration,myLoan.amount,myLoan.rate,LBound,-1,false,-1,-1);
					annuityLoan.setLoanData(myLoan.duration,myLoan.amount,myLoan.rate,LBound,-1,false,-1,-1);
				}
				else{
					linearLoan.setLoanData(myLoan.duration,myLoan.amount,myLoan.rate,LBound,-1,true,max((int)delayInput.getRange()[0],1),max((int)delayInput.getRange()[1],1));
					annuityLoan.setLoanData(myLoan.duration,myLoan.amount,myLoan.rate,LBound,-1,true,max((int)delayInput.getRange()[0],1),max((int)delayInput.getRange()[1],1));
				}
			}
			else if(boundedR){
				if(!delaying){
					linearLoan.setLoanData(myLoan.duration,myLoan.amount,myLoan.rate,-1,RBound,false,-1,-1);
					annuityLoan.setLoanData(myLoan.duration,myLoan.amount,myLoan.rate,-1,RBound,false,-1,-1);
				}
				else{
					linearLoan.setLoanData(myLoan.duration,myLoan.amount,myLoan.rate,-1,RBound,true,max((int)delayInput.getRange()[0],1),max((int)delayInput.getRange()[1],1));
					annuityLoan.setLoanData(myLoan.duration,myLoan.amount,myLoan.rate,-1,RBound,true,max((int)delayInput.getRange()[0],1),max((int)delayInput.getRange()[1],1));
				}
			}
			else{
				if(!delaying){
					linearLoan.setLoanData(myLoan.duration,myLoan.amount,myLoan.rate,-1,-1,false,-1,-1);
					annuityLoan.setLoanData(myLoan.duration,myLoan.amount,myLoan.rate,-1,-1,false,-1,-1);
				}
				else{
					linearLoan.setLoanData(myLoan.duration,myLoan.amount,myLoan.rate,-1,-1,true,max((int)delayInput.getRange()[0],1),max((int)delayInput.getRange()[1],1));
					annuityLoan.setLoanData(myLoan.duration,myLoan.amount,myLoan.rate,-1,-1,true,max((int)delayInput.getRange()[0],1),max((int)delayInput.getRange()[1],1));
				}
			}
			// The flag is cleared here so the plot is recomputed once per click, not every frame.
			if(plotting){
				plotting=false;
				if(loanChoice.pressedButton()==0){
					//Hide Linear
					annuityLoan.setActive(true);
					linearLoan.setActive(false);
					myPlotTable.setActive(false);
				}
				else{
					//Hide Annuity
					annuityLoan.setActive(false);
					linearLoan.setActive(true);
					myPlotTable.setActive(false);
				}
			}
			else if(tabular){
				tabular=false;
				annuityLoan.setActive(false);
				linearLoan.setActive(false);
				myPlotTable.setActive(false);
				if(loanChoice.pressedButton()==0){
					String[] tempLabels={"Time (months)","Total","Principal","Interest","Left to pay"};
					myPlotTable=new PlotTable(annuityLoan,320*SCALE,40*SCALE,160*SCALE,160*SCALE,tempLabels);
					output=new StringTable(myPlotTable);
				}
				else{
					String[] tempLabels={"Time (months)","Total","Principal","Interest","Left to pay"};
					myPlotTable=new PlotTable(linearLoan,320*SCALE,40*SCALE,160*SCALE,160*SCALE,tempLabels);
					output=new StringTable(myPlotTable);
				}
			}
		}
		// Hides whatever schedule is showing; the input fields keep their values.
		if(unshowing){
			unshowing=false;
			annuityLoan.setActive(false);
			linearLoan.setActive(false);
			myPlotTable.setActive(false);
		}
	}

	public void doDebug(){
		System.out.println("Debug Results:");
		System.out.println("");
	}

	/**
	 * Non-coded keys, including BACKSPACE, ENTER and RETURN, are stored as characters; coded keys
	 * such as arrows store keyCode.
	 */
	public void keyReleased(){
		if(key==PApplet.CODED) lastKeyReleased=keyCode;
		else lastKeyReleased=key;
		haveReleasedKey=true;
	}

	public static void main(String[] args) {
		// Launches the sketch by class name, which must match this class.
		PApplet.main("economics");
	}
}
