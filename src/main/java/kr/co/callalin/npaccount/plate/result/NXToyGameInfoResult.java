package kr.co.callalin.npaccount.plate.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

/**
 * The game's information: its title, age rating (0, 12, 15, 18 or 99 for a test build), the
 * localized names of its content descriptors, and its company's name and registration number.
 */
public class NXToyGameInfoResult extends NXToyResult {

    public ResultSet result;

    public static class ResultSet {
        public String title;
        public int grbRating;
        public List<String> grbField;
        public String company;
        public String companyNo;
    }
}
