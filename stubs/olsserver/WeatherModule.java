package olsserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the weather service, svr_kweather: the weather now and the air quality of a city,
 * from weather.csv beside this class. Its replies mark success with errcode 1.
 */
public class WeatherModule implements OlsModule {
    private final List<String[]> mCities = OlsData.rows("/olsserver/weather.csv");

    @Override
    public void serve(OlsExchange ex) throws IOException {
        boolean observe = ex.api().equals("weather_observe.php");
        if (!observe && !ex.api().equals("weather_capacity.php")) {
            return;
        }
        List<Object> list = new ArrayList<Object>();
        for (String[] city : mCities) {
            if (Long.parseLong(city[0]) == ex.longParam("cityid")) {
                list.add(observe ? OlsJson.map("regionname", city[1], "weather_code", Integer.parseInt(city[2]),
                        "temperature", Integer.parseInt(city[3]))
                        : OlsJson.map("regionname", city[1], "pm25", Integer.parseInt(city[4])));
            }
        }
        ex.result(1, "", "resultsize", list.size(), "resultlist", list);
    }
}
