/*
 * Holds the data for one card in the event lists: a name, a date, and either an image id or an
 * occasion, plus optional upper and lower text, a day count, a contact number and SMS text. Each
 * constructor fills a different subset, and anything it skips stays null or 0. Ordering through
 * compareTo looks only at noOfDays, so sorting a list puts the smallest day count first.
 */
package com.bridania.apparpaltd.birthdayreminder;

public class UpcomingAndAllDto implements Comparable{

    public String getSmsData() {
        return smsData;
    }

    /**
     * Only the six-argument constructor sets smsData and contactNo, so other instances return null
     * from their getters.
     */
    String smsData;
    String occasion,name,date;
    String year;
    int imageId;
    String textUp,textDown,contactNo;
    int month;
    /**
     * Only the two constructors that take noOfDays set it; other instances keep 0 and therefore
     * sort ahead of any positive count.
     */
    int noOfDays;

    public void setMonth(int month) {
        this.month = month;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setOccasion(String occasion) {
        this.occasion = occasion;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public int getImageId() {
        return imageId;
    }

    public void setName(String name) {

        this.name = name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public void setTextUp(String textUp) {
        this.textUp = textUp;
    }

    public void setTextDown(String textDown) {
        this.textDown = textDown;
    }

    public String getTextUp() {
        return textUp;
    }

    public String getTextDown() {
        return textDown;
    }

    public UpcomingAndAllDto(String name,String date, int image) {
        this.name = name;
        this.imageId = image;
        this.date = date;
    }
    /**
     * The fragments also use this form for placeholder rows and for month header rows, whose
     * occasion holds the month number as text.
     */
    public UpcomingAndAllDto(String name,String date, String occasion) {
        this.name = name;
        this.occasion = occasion;
        this.date = date;
    }


    public UpcomingAndAllDto(String name,String date, int image,String textUp,String textDown) {
        this.name = name;
        this.imageId = image;
        this.date = date;
        this.textUp = textUp;
        this.textDown = textDown;
    }

    public UpcomingAndAllDto(String name,String date,String occasion,String textUp,String textDown) {
        this.name = name;
        this.occasion = occasion;
        this.date = date;
        this.textUp = textUp;
        this.textDown = textDown;
    }

    public UpcomingAndAllDto(String name,String date,String occasion,int noOfDays) {
        this.name = name;
        this.occasion = occasion;
        this.date = date;
        this.noOfDays = noOfDays;
    }

    public UpcomingAndAllDto(String name,String date,String occasion,int noOfDays,String contactNo,String smsData) {
        this.name = name;
        this.occasion = occasion;
        this.date = date;
        this.noOfDays = noOfDays;
        this.contactNo = contactNo;
        this.smsData = smsData;
    }

    /**
     * The raw Comparable casts its argument, so comparing against anything that is not an
     * UpcomingAndAllDto throws ClassCastException; for day counts 3 and 10 the result is -1.
     */
    @Override
    public int compareTo(Object o) {
        if (this.noOfDays > ((UpcomingAndAllDto) o).noOfDays) {
            return 1;
        } else if (this.noOfDays < ((UpcomingAndAllDto) o).noOfDays) {
            return -1;
        } else {
            return 0;}
    }
}
