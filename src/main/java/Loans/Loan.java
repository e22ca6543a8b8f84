/*
 * A mutable loan record whose term, amount and rate are set one by one.
 */
package Loans;

public class Loan{
	public int duration;//months
	public float amount;
	public float rate;

	public Loan(){
	}

	public void setDuration(int months){
		duration=months;
	}

	public void setDuration(int years,int months){
		// For example, 2 years and 3 months stores 27.
		duration=12*years+months;
	}

	public void setAmount(float amount){
		this.amount=amount;
	}

	public void setRate(float rate){
		this.rate=rate;
	}
}
