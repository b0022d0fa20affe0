/*
 * Checks Duration's text form: pairs of an integer and a unit separated by whitespace, with unit
 * names in any case. A leading minus applies to the whole text, so "-1 day 2 hours" gives -(86400
 * + 7200) = -93600 seconds. Month and year units are measured from the base date passed to
 * convertToSeconds.
 */
package com.bea.wlw.runtime.core.util;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class DurationTest
{
   @Test
   public void parsesPairsOfNumberAndUnit()
   {
      assertEquals(5, new Duration("5 seconds").convertToSeconds(null));
      assertEquals(90, new Duration("1 minute 30 seconds").convertToSeconds(null));
      assertEquals(600, new Duration(" 10 Minutes ").convertToSeconds(null));
      assertEquals(-2 * 3600 - 86400, new Duration("-1 day 2 hours").convertToSeconds(null));
      assertEquals(0, new Duration("0 seconds").convertToSeconds(null));
   }

   @Test
   public void monthsCountFromTheBase()
   {
      Calendar feb = new GregorianCalendar(2021, Calendar.FEBRUARY, 1);
      // The base lies in February of a non-leap year, so one month is 28 days and one year 365.
      assertEquals(28 * 86400, new Duration("1 month").convertToSeconds(feb.getTime()));
      assertEquals(365 * 86400, new Duration("1 year").convertToSeconds(feb.getTime()));
   }

   @Test
   public void rejectsBadText()
   {
      // Each breaks a different rule: empty text, a number without a unit, a unit without a
      // number, a spelled-out number, an unknown unit, a fraction, and a trailing number with no
      // unit.
      for (String bad : new String[] { "", "5", "seconds", "five seconds", "5 fortnights", "1.5 seconds", "5 seconds 3" })
      {
         try
         {
            new Duration(bad);
            fail("accepted: " + bad);
         }
         catch (IllegalArgumentException expected)
         {
         }
      }
   }
}
