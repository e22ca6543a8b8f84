/*
 * Stores an RGB colour with alpha, given as numbers or parsed from a colour name or
 * colon-separated text.
 */
package Colourful;

public class Colour{
	public int R;
	public int G;
	public int B;
	public int alpha;

	public Colour(int R,int G,int B,int alpha){
		this.R=R;
		this.G=G;
		this.B=B;
		this.alpha=alpha;
	}

	public Colour(int R,int G,int B){
		this(R,G,B,255);
	}

	//a colour's name, or "R:G:B"
	public Colour(String s){
		// Unmatched strings keep this opaque black, e.g. "purple" gives 0,0,0,255.
		this(0,0,0,255);
		if(s.equals("white")){
			R=255;
			G=255;
			B=255;
		}
		else if(s.equals("red")) R=255;
		else if(s.equals("green")) G=255;
		else if(s.equals("blue")) B=255;
		else if(s.contains(":")){
			String[] parts=s.split(":");
			R=Integer.parseInt(parts[0]);
			G=Integer.parseInt(parts[1]);
			B=Integer.parseInt(parts[2]);
		}
	}
}
