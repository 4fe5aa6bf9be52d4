package mvp;

/**
 * A presenter's life with its view: attached, then detached or destroyed.
 */
public interface MvpPresenter<V extends MvpView> {
    void onAttach(V mvpView);

    void onDetach();

    void detachView();

    void onDestroy();
}
