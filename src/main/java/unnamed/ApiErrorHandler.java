package unnamed;

/**
 * Dispatches an error to the callback method for its exception type; any other throwable goes to
 * onError.
 */
public class ApiErrorHandler {

    public static void handle(Throwable e, Callback callback) {
        if (e instanceof ApiErrorException) {
            callback.onApiError((ApiErrorException) e);
        } else if (e instanceof AuthException) {
            callback.onAuthError((AuthException) e);
        } else if (e instanceof BusinessException) {
            callback.onBusinessError((BusinessException) e);
        } else if (e instanceof ParamException) {
            callback.onParamError((ParamException) e);
        } else if (e instanceof UnknownException) {
            callback.onUnknownError((UnknownException) e);
        } else if (e instanceof ServiceException) {
            callback.onServiceError((ServiceException) e);
        } else {
            callback.onError(e);
        }
    }

    /**
     * Auth and unknown errors show their message by default; callers extend them with super.
     */
    public static abstract class Callback {
        public abstract void onApiError(ApiErrorException e);

        public void onAuthError(AuthException e) {
            ToastUtils.showToast(e.getMessage());
        }

        public abstract void onBusinessError(BusinessException e);

        public abstract void onParamError(ParamException e);

        public void onUnknownError(UnknownException e) {
            ToastUtils.showToast(e.getMessage());
        }

        public abstract void onServiceError(ServiceException e);

        public abstract void onError(Throwable e);
    }
}
