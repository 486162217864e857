package caldav;

import com.ralrazo.aurora.database.google.model.GoogleUserInfo;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface CalDavApi {
    @GET
    Call<ResponseBody> download(@Url String url);

    @GET
    @Streaming
    Call<ResponseBody> downloadStreaming(@Url String url);

    @GET
    Call<GoogleUserInfo> getUserInfo(@Url String url, @Header("Authorization") String authorization);
}
