/*
 * Maps each fragment ViewModel class requested through ViewModelProvider to a new instance built
 * around the BaseFragment given to the factory. create walks a fixed chain of isAssignableFrom
 * checks and returns on the first one that succeeds. The order of the chain therefore decides the
 * result whenever the requested class is a supertype of several listed types. Every constructor
 * receives the same fragment, so a ViewModel such as UserSubscriptionsFragmentViewModel can cast
 * it to its own listener interface.
 */
package com.melvelio.aravali.views.viewmodelfactory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.melvelio.aravali.views.fragments.BaseFragment
import com.melvelio.aravali.views.viewmodel.AppLanguageFragmentViewModel
import com.melvelio.aravali.views.viewmodel.BackgroundPickerFragmentViewModel
import com.melvelio.aravali.views.viewmodel.ChannelCommentsViewModel
import com.melvelio.aravali.views.viewmodel.ChannelEpisodesFragmentViewModel
import com.melvelio.aravali.views.viewmodel.ChannelFragmentViewModel
import com.melvelio.aravali.views.viewmodel.ChannelListFragmentViewModel
import com.melvelio.aravali.views.viewmodel.ChannelVerificationViewModel
import com.melvelio.aravali.views.viewmodel.CommentRepliesFragmentViewModel
import com.melvelio.aravali.views.viewmodel.ContentLanguageFragmentViewModel
import com.melvelio.aravali.views.viewmodel.CreateAndEditEpisodeFragmentViewModel
import com.melvelio.aravali.views.viewmodel.EditProfileFragmentViewModel
import com.melvelio.aravali.views.viewmodel.EpisodeInfoFragmentViewModel
import com.melvelio.aravali.views.viewmodel.ExploreFragmentViewModel
import com.melvelio.aravali.views.viewmodel.FanListFragmentViewModel
import com.melvelio.aravali.views.viewmodel.HomeFragmentViewModel
import com.melvelio.aravali.views.viewmodel.LibraryFragmentViewModel
import com.melvelio.aravali.views.viewmodel.LoginFragmentViewModel
import com.melvelio.aravali.views.viewmodel.OTPFragmentViewModel
import com.melvelio.aravali.views.viewmodel.PaymentVerificationViewModel
import com.melvelio.aravali.views.viewmodel.PlaylistFragmentViewModel
import com.melvelio.aravali.views.viewmodel.ProfileEpisodeFragmentViewModel
import com.melvelio.aravali.views.viewmodel.ProfileFeedFragmentViewModel
import com.melvelio.aravali.views.viewmodel.ProfileFragmentViewModel
import com.melvelio.aravali.views.viewmodel.RadioViewModel
import com.melvelio.aravali.views.viewmodel.SearchFragmentViewModel
import com.melvelio.aravali.views.viewmodel.SettingLanguageFragmentViewModel
import com.melvelio.aravali.views.viewmodel.TypeFragmentViewModel
import com.melvelio.aravali.views.viewmodel.UpdatesAndRecentlyListenedViewModel
import com.melvelio.aravali.views.viewmodel.UserListFragmentViewModel
import com.melvelio.aravali.views.viewmodel.UserSubscriptionsFragmentViewModel

/**
 * The fragment is held for the factory's lifetime and shared by every ViewModel it creates.
 */
class FragmentViewModelFactory(private val fragment: BaseFragment) : ViewModelProvider.Factory {
    /**
     * ViewModelProvider calls this only when its store holds no instance for the requested key.
     * Nothing is cached inside the factory, so each call builds a fresh object.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Example: asking for HomeFragmentViewModel::class.java matches here at once. Asking for a
        // base class that HomeFragmentViewModel extends also stops here, before any later branch
        // is tried.
        if (modelClass.isAssignableFrom(HomeFragmentViewModel::class.java)) {
            // T is erased at run time, so this cast cannot be checked; the isAssignableFrom test
            // above is what guarantees it.
            @Suppress("UNCHECKED_CAST")
            return HomeFragmentViewModel(fragment) as T
        }

        // Every branch from here on follows the same pattern: test the class, build the ViewModel
        // with the fragment, cast it and return it.
        if (modelClass.isAssignableFrom(ChannelFragmentViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ChannelFragmentViewModel(fragment) as T
        }
        if (modelClass.isAssignableFrom(LibraryFragmentViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return LibraryFragmentViewModel(fragment) as T
        }
        if (modelClass.isAssignableFrom(ContentLanguageFragmentViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ContentLanguageFragmentViewModel(fragment) as T
        }
        // The content, app and setting language ViewModels each have their own branch. A request
        // for one never returns another unless the requested class is a common supertype of them.
        if (modelClass.isAssignableFrom(AppLanguageFragmentViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return AppLanguageFragmentViewModel(fragment) as T
        }
        if (modelClass.isAssignableFrom(EditProfileFragmentViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return EditProfileFragmentViewModel(fragment) as T
        }
        if (modelClass.isAssignableFrom(ChannelListFragmentViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ChannelListFragmentViewModel(fragment) as T
        }
        if (modelClass.isAssignableFrom(SettingLanguageFragmentViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return SettingLanguageFragmentViewModel(fragment) as T
        }
        if (modelClass.isAssignableFrom(ProfileFragmentViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ProfileFragmentViewModel(fragment) as T
        }
        if (modelClass.isAssignableFrom(ProfileEpisodeFragmentViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ProfileEpisodeFragmentViewModel(fragment) as T
        }
        if (modelClass.isAssignableFrom(ProfileFeedFragmentViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ProfileFeedFragmentViewModel(fragment) as T
        }
        if (modelClass.isAssignableFrom(LoginFragmentViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return LoginFragmentViewModel(fragment) as T
        }
        if (modelClass.isAssignableFrom(OTPFragmentViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return OTPFragmentViewModel(fragment) as T
        }
        if (modelClass.isAssignableFrom(CommentRepliesFragmentViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return CommentRepliesFragmentViewModel(fragment) as T
        }
        if (modelClass.isAssignableFrom(SearchFragmentViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return SearchFragmentViewModel(fragment) as T
        }
        // Matching depends only on the Class object, not on the name, so class names here need not
        // end in FragmentViewModel.
        if (modelClass.isAssignableFrom(RadioViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return RadioViewModel(fragment) as T
        }
        if (modelClass.isAssignableFrom(PlaylistFragmentViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return PlaylistFragmentViewModel(fragment) as T
        }
        if (modelClass.isAssignableFrom(CreateAndEditEpisodeFragmentViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return CreateAndEditEpisodeFragmentViewModel(fragment) as T
        }
        if (modelClass.isAssignableFrom(BackgroundPickerFragmentViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return BackgroundPickerFragmentViewModel(fragment) as T
        }
        if (modelClass.isAssignableFrom(TypeFragmentViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return TypeFragmentViewModel(fragment) as T
        }
        if (modelClass.isAssignableFrom(ExploreFragmentViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ExploreFragmentViewModel(fragment) as T
        }
        // Adding a ViewModel means adding a branch like these before the throw; a class with no
        // branch always reaches the exception.
        if (modelClass.isAssignableFrom(ChannelVerificationViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ChannelVerificationViewModel(fragment) as T
        }
        if (modelClass.isAssignableFrom(PaymentVerificationViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return PaymentVerificationViewModel(fragment) as T
        }
        // The checks are separate ifs rather than an else chain, but because each one returns, at
        // most one branch produces the result.
        if (modelClass.isAssignableFrom(ChannelCommentsViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ChannelCommentsViewModel(fragment) as T
        }
        if (modelClass.isAssignableFrom(EpisodeInfoFragmentViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return EpisodeInfoFragmentViewModel(fragment) as T
        }
        if (modelClass.isAssignableFrom(ChannelEpisodesFragmentViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ChannelEpisodesFragmentViewModel(fragment) as T
        }
        if (modelClass.isAssignableFrom(UpdatesAndRecentlyListenedViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return UpdatesAndRecentlyListenedViewModel(fragment) as T
        }
        // This ViewModel casts the fragment to UserSubscriptionsModule.IModuleListener in its
        // constructor, so the fragment must implement that interface or ClassCastException is
        // thrown.
        if (modelClass.isAssignableFrom(UserSubscriptionsFragmentViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return UserSubscriptionsFragmentViewModel(fragment) as T
        }
        // Branches near the end are reached only after every earlier test has failed, so a request
        // for one of these makes a full pass over the chain above.
        if (modelClass.isAssignableFrom(FanListFragmentViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return FanListFragmentViewModel(fragment) as T
        }
        if (modelClass.isAssignableFrom(UserListFragmentViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return UserListFragmentViewModel(fragment) as T
        }

        // Reached when the requested class is neither one of the listed types nor a supertype of
        // any of them, for example a ViewModel added without a matching branch.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
