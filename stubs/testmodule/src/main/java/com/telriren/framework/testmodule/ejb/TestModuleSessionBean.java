// Stands in for the test module EJB that the web site calls on its JBoss 7 server
// (testmodule/xxi-framework-test-module-ejb/TestModuleSessionBean!...TestModuleAPI). The JBoss
// stand-in (org.jboss.naming.remote.client.InitialContextFactory in stubs/hosts) deploys it through
// META-INF/jboss-remote-ejbs.properties. Cities come from cities.csv beside this class.
package com.telriren.framework.testmodule.ejb;

import com.telriren.framework.locationfindermodule.api.data.CityLocation;
import com.telriren.framework.testmodule.api.TestModuleAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TestModuleSessionBean implements TestModuleAPI {
    private static final Log _log = LogFactory.getLog(TestModuleSessionBean.class);

    private static final String CITIES = "cities.csv";

    public void logCityInfo(String cityName) {
        CityLocation city = getCity(cityName);
        _log.info(city == null ? "No city is known by " + cityName : city.toString());
    }

    /**
     * @return the city of that code in cities.csv, or null for an unknown code
     */
    public CityLocation getCity(String cityName) {
        InputStream in = TestModuleSessionBean.class.getResourceAsStream(CITIES);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // code,name,state,stateName,countryCode,countryName,latitude,longitude,rank
                String[] fields = line.split(",", -1);
                if (!line.startsWith("#") && fields[0].equals(cityName)) {
                    CityLocation city = new CityLocation(fields[0]);
                    city.setName(fields[1]);
                    city.setState(fields[2]);
                    city.setStateName(fields[3]);
                    city.setCountryCode(fields[4]);
                    city.setCountryName(fields[5]);
                    city.setLatitude(Double.parseDouble(fields[6]));
                    city.setLongitude(Double.parseDouble(fields[7]));
                    city.setRank(Integer.parseInt(fields[8]));
                    return city;
                }
            }
            return null;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + CITIES, e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing more to read
            }
        }
    }

    /**
     * @return today's date, e.g. 2026-12-17
     */
    public String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
