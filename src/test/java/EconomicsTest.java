/*
 * Starts the economics sketch once, stops its loop, and then advances it by single redraws. Before
 * each redraw the tests set the sketch's mouse and key fields, or call keyReleased, so the
 * sketch's own handlers react. All tests share the static sketch s, and form() puts it back into
 * one known state before each test. Plot series and table cells are read back and checked against
 * closed formulas for annuity and linear loans, using P, r and n. The export test finds the Swing
 * save dialog among the open windows and answers it on the event thread.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import processing.core.PApplet;

//Drives the running sketch as a user does: clicks and keys through its own handlers, one frame at a time.
public class EconomicsTest{
	static economics s;
	/**
	 * Monthly rate as a fraction: 6.5 % a year divided by 12 months and by 100, about 0.0054167.
	 */
	static final double P=12000,r=6.5/1200;
	static final int n=12;

	@BeforeAll
	static void start() throws Exception{
		s=new economics();
		PApplet.runSketch(new String[]{"economics"},s);
		while(s.frameCount<2) Thread.sleep(10);
		s.noLoop();
		frame();
	}

	static void frame() throws Exception{
		// Remembers the frame counter and blocks until redraw has moved it, so the caller resumes
		// after a new draw.
		int f=s.frameCount;
		s.redraw();
		while(s.frameCount==f) Thread.sleep(2);
	}

	static void press(economics.StaticUIComponent c) throws Exception{
		// The +1 offset puts the pointer just inside the component's top-left corner.
		s.mouseX=c.x+1;
		s.mouseY=c.y+1;
		s.mousePressed=true;
		frame();
		// Only the frame drawn in between sees the button held down; the next frame sees it up.
		s.mousePressed=false;
	}

	static void click(economics.StaticUIComponent c) throws Exception{
		press(c);
		// This second frame sees mousePressed false, which completes the click as a release.
		frame();
	}

	static void key(char c) throws Exception{
		s.key=c;
		s.keyReleased();
		frame();
	}

	/**
	 * Clears the field by sending one backspace per shown character, types the text, and ends with
	 * Enter; empty text leaves the field empty.
	 */
	static void type(economics.InputField f,String text) throws Exception{
		click(f);
		frame();
		for(int i=f.displayInput.text.length();i>0;i--) key(PApplet.BACKSPACE);
		for(char c:text.toCharArray()) key(c);
		key('\n');
	}

	//12000 over 1 year (months left empty) at 6.5 % a year, no filter, no delay
	@BeforeEach
	void form() throws Exception{
		type(s.loanInput,"12000");
		type(s.yearsInput,"1");
		type(s.monthsInput,"");
		type(s.rateInput,"6.5");
		type(s.monthLFilter,"");
		type(s.monthRFilter,"");
		// The checker toggles on each click, so it is clicked only when it is on, leaving the
		// delay off.
		if(s.delayInput.checker.pressed) click(s.delayInput.checker);
		// The first choice is the one the tests read back as the annuity loan.
		click(s.loanChoice.buttons.get(0));
	}

	/**
	 * Series 0 to 3 hold total, principal, interest and left to pay; x picks the month instead of
	 * the amount.
	 */
	static float[] column(economics.Plot p,int set,boolean x){
		ArrayList<economics.Point> points=p.dataPoints.get(set);
		float[] f=new float[points.size()];
		for(int i=0;i<f.length;i++) f[i]=x? points.get(i).xFloat:points.get(i).yFloat;
		return f;
	}

	static String csv(){
		String t="";
		for(int j=0;j<s.myPlotTable.rows;j++){
			// tableTexts is indexed column first; cells are joined by commas and rows by newlines,
			// with no trailing newline.
			for(int i=0;i<s.myPlotTable.cols;i++) t+=s.myPlotTable.tableTexts[i][j].text+(i+1<s.myPlotTable.cols? ",":"");
			if(j+1<s.myPlotTable.rows) t+="\n";
		}
		return t;
	}

	@Test
	void startBuildsTheForm(){
		assertEquals(1280,s.width);
		assertEquals(720,s.height);
		assertEquals(0,s.loanChoice.pressedButton());
		assertTrue(s.allUI.contains(s.plotButton) && s.allUI.contains(s.tableButton) && s.allUI.contains(s.saveButton) && s.allUI.contains(s.resetButton));
		assertEquals("Plot the payments",s.plotButton.displayText.text);
	}

	@Test
	void typingANumber() throws Exception{
		assertEquals(6.5,s.rateInput.getInput(),1e-5);
		click(s.rateInput);
		frame();
		// Backspace removes the '5' of "6.5", leaving "6.", which reads as 6.
		key(PApplet.BACKSPACE);
		key('\n');
		assertEquals("6.",s.rateInput.displayInput.text);
		assertEquals(6,s.rateInput.getInput(),1e-5);
		key('7');//Enter ended the entry
		assertEquals(6,s.rateInput.getInput(),1e-5);
		click(s.plotButton);
		// 1 year with months left empty gives 12 months.
		assertEquals(12,s.myLoan.duration);
		click(s.yearsInput);
		frame();
		key(PApplet.BACKSPACE);
		key('2');//no Enter: clicking the next field ends this entry
		click(s.monthsInput);
		frame();
		key('3');
		key('\n');
		click(s.plotButton);
		// 2 years plus 3 months gives 27.
		assertEquals(27,s.myLoan.duration);
	}

	@Test
	void plotAnnuity() throws Exception{
		click(s.plotButton);
		assertTrue(s.annuityLoan.isActive);
		assertFalse(s.linearLoan.isActive || s.myPlotTable.isActive);
		// Annuity payment; with P=12000, r≈0.0054167 and n=12 this is about 1035.6.
		double A=P*r*Math.pow(1+r,n)/(Math.pow(1+r,n)-1);
		float[] month=column(s.annuityLoan,0,true),total=column(s.annuityLoan,0,false),principal=column(s.annuityLoan,1,false),interest=column(s.annuityLoan,2,false),left=column(s.annuityLoan,3,false);
		for(int i=1;i<=n;i++){
			// Balance owed at the start of month i; its interest is B*r and the rest of A repays
			// principal.
			double B=P*Math.pow(1+r,i-1)-A*(Math.pow(1+r,i-1)-1)/r;
			assertEquals(i,month[i-1]);
			assertEquals(A,total[i-1],0.01);
			assertEquals(A-B*r,principal[i-1],0.01);
			assertEquals(B*r,interest[i-1],0.01);
			// What is left is the count of remaining payments times A; the wider tolerance covers
			// float sums.
			assertEquals((n-i)*A,left[i-1],0.05);
		}
		int ui=s.allUI.size();
		frame();
		assertEquals(ui,s.allUI.size());//drawing the plot keeps no copies
		type(s.rateInput,"");//no interest: equal parts of the principal
		click(s.plotButton);
		// With no interest each payment is 12000/12 = 1000.
		assertEquals(P/n,column(s.annuityLoan,0,false)[0],0.01);
		assertEquals(0,column(s.annuityLoan,2,false)[n-1],0.01);
		assertEquals(P/n*(n-1),column(s.annuityLoan,3,false)[0],0.05);
	}

	@Test
	void plotLinear() throws Exception{
		click(s.loanChoice.buttons.get(1));
		click(s.plotButton);
		assertTrue(s.linearLoan.isActive);
		assertFalse(s.annuityLoan.isActive || s.myPlotTable.isActive);
		float[] total=column(s.linearLoan,0,false),principal=column(s.linearLoan,1,false),interest=column(s.linearLoan,2,false),left=column(s.linearLoan,3,false);
		// Starts from the principal plus all interest: r*P*(n+1)/2 = 0.0054167*12000*6.5 = 422.5,
		// so 12422.5.
		double leftToPay=P+r*P*(n+1)/2;
		for(int i=1;i<=n;i++){
			// Interest on the balance still owed, which falls by P/n each month; month 1 gives 65.
			double I=r*P*(1-(i-1.0)/n);
			leftToPay-=P/n+I;
			assertEquals(P/n+I,total[i-1],0.01);
			assertEquals(P/n,principal[i-1],0.01);
			assertEquals(I,interest[i-1],0.01);
			assertEquals(leftToPay,left[i-1],0.05);
		}
	}

	@Test
	void seeTheTable() throws Exception{
		click(s.tableButton);
		assertTrue(s.myPlotTable.isActive);
		assertFalse(s.annuityLoan.isActive || s.linearLoan.isActive);
		String[] rows=csv().split("\n");
		assertEquals("Time (months),Total,Principal,Interest,Left to pay",rows[0]);
		assertEquals(n+1,rows.length);
		assertEquals(rows[1].split(",")[1],rows[n].split(",")[1]);//annuity: the same total each month
		click(s.loanChoice.buttons.get(1));
		click(s.tableButton);
		rows=csv().split("\n");
		assertEquals(n+1,rows.length);
		// Month 1 of the linear loan: 1000 principal plus 65 interest, and 12422.5 - 1065 =
		// 11357.5 left.
		assertEquals("1.0,1065.0,1000.0,65.0,11357.5",rows[1]);
	}

	@Test
	void monthFilters() throws Exception{
		type(s.monthLFilter,"3");
		type(s.monthRFilter,"5");
		click(s.plotButton);
		// Both bounds are inclusive, and every series shares the same months.
		assertArrayEquals(new float[]{3,4,5},column(s.annuityLoan,0,true));
		assertArrayEquals(new float[]{3,4,5},column(s.annuityLoan,3,true));
		click(s.tableButton);
		// Header row plus months 3, 4 and 5.
		assertEquals(4,s.myPlotTable.rows);
		assertEquals("3.0",s.myPlotTable.tableTexts[0][1].text);
		type(s.monthLFilter,"");
		click(s.plotButton);
		// An empty left bound starts from month 1; an empty right bound below runs to month 12.
		assertArrayEquals(new float[]{1,2,3,4,5},column(s.annuityLoan,0,true));
		type(s.monthLFilter,"11");
		type(s.monthRFilter,"");
		click(s.plotButton);
		assertArrayEquals(new float[]{11,12},column(s.annuityLoan,0,true));
	}

	@Test
	void delayThePayments() throws Exception{
		click(s.delayInput.checker);
		type(s.delayInput.LRange,"3");
		type(s.delayInput.RRange,"4");
		// Even values of type pick the annuity and odd values the linear loan; 2 and 3 repeat both
		// without interest.
		for(int type=0;type<4;type++){
			if(type==2) type(s.rateInput,"");//again with no interest
			click(s.loanChoice.buttons.get(type%2));
			click(s.plotButton);
			economics.Plot p=type%2==0? s.annuityLoan:s.linearLoan;
			float[] total=column(p,0,false),principal=column(p,1,false),interest=column(p,2,false),left=column(p,3,false);
			// The two delayed months lengthen the schedule from 12 to 14.
			assertEquals(n+2,total.length);
			double before=0;
			for(float t:total) before+=t;
			for(int i=0;i<n+2;i++){
				assertEquals(total[i],principal[i]+interest[i],0.01);
				// Indexes 2 and 3 are months 3 and 4, where no principal is repaid.
				if(i==2 || i==3) assertEquals(0,principal[i]);
				else assertTrue(principal[i]>0);
				// Each month's left amount is the previous one minus this month's total, starting
				// from the sum of all totals.
				assertEquals(before-total[i],left[i],0.05,"month "+(i+1));
				before=left[i];
			}
			assertEquals(0,left[n+1],0.05);
		}
	}

	@Test
	void exportAsCsv() throws Exception{
		click(s.tableButton);
		File chosen=File.createTempFile("table",".csv");
		exportThrough(fc -> { fc.setSelectedFile(chosen); fc.approveSelection(); });
		assertEquals(csv(),Files.readString(chosen.toPath()));
		assertTrue(csv().startsWith("Time (months),Total,Principal,Interest,Left to pay\n1.0,"));
		chosen.delete();
		// Cancelling the dialog makes the sketch write my_table.csv in the working directory.
		File fallback=new File("my_table.csv");
		try{
			exportThrough(fc -> fc.cancelSelection());
			assertEquals(csv(),Files.readString(fallback.toPath()));
		}
		finally{
			fallback.delete();
		}
	}

	interface Answer{ void to(JFileChooser fc); }

	static void exportThrough(Answer answer) throws Exception{
		// The button stays pressed here; its release comes in the next frame, which opens the
		// dialog and waits for it.
		press(s.saveButton);
		int f=s.frameCount;
		s.redraw();//the release opens the dialog inside this frame
		JFileChooser fc=null;
		// Polls the open windows for up to about 10 seconds.
		for(int i=0;i<1000 && fc==null;i++){
			Thread.sleep(10);
			for(Window w:Window.getWindows()) if(w.isShowing() && fc==null) fc=chooser(w);
		}
		assertNotNull(fc,"no save dialog");
		JFileChooser open=fc;
		// The dialog is answered on the Swing event thread; the test then waits for the blocked
		// frame to finish.
		SwingUtilities.invokeAndWait(() -> answer.to(open));
		while(s.frameCount==f) Thread.sleep(2);
		assertFalse(s.wantToSave);
	}

	static JFileChooser chooser(Component c){
		// Depth-first search through nested containers; returns the first chooser found, or null.
		if(c instanceof JFileChooser) return (JFileChooser)c;
		if(c instanceof Container) for(Component k:((Container)c).getComponents()){
			JFileChooser fc=chooser(k);
			if(fc!=null) return fc;
		}
		return null;
	}

	@Test
	void resetHidesPlotAndTable() throws Exception{
		click(s.plotButton);
		click(s.resetButton);
		assertFalse(s.annuityLoan.isActive || s.linearLoan.isActive || s.myPlotTable.isActive);
		click(s.tableButton);
		click(s.resetButton);
		assertFalse(s.myPlotTable.isActive);
	}

	@Test
	void debugKey() throws Exception{
		// Captures standard output to see what the debug key prints, then restores it.
		PrintStream out=System.out;
		ByteArrayOutputStream seen=new ByteArrayOutputStream();
		System.setOut(new PrintStream(seen,true));
		try{
			key('t');
		}
		finally{
			System.setOut(out);
			// Clearing key keeps later frames from seeing 't' again.
			s.key=' ';
		}
		assertTrue(seen.toString().contains("Debug Results:"));
	}
}
